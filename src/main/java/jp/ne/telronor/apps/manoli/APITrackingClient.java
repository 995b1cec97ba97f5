/*
 * Points the shared HTTP client at the tracking URL and adds the tracking API version as parameter
 * ver.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

/**
 * トラッキングAPIへのアクセスを担うクラスです。
 */
public class APITrackingClient extends HttpClient{

    public APITrackingClient(Context context){
        super(context);

        url = Functions.getTrackingURL();

        this.putParam("ver", AppConst.TRACKING_VERSION);
    }
}
