/*
 * Points the shared HTTP client at the ad banner URL and adds the ad banner API version as
 * parameter ver.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

/**
 * 広告バナーAPIへのアクセスを担うクラスです。
 */
public class APIADBannerClient extends HttpClient{

    public APIADBannerClient(Context context){
        super(context);

        url = Functions.getADBannerURL();

        this.putParam("ver", AppConst.AD_BANNER_VERSION);
    }
}
