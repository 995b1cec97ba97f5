/*
 * Points the shared HTTP client at the portal URL and adds the portal API version as parameter
 * ver.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

/**
 * ポータルAPIへのアクセスを担うクラスです。
 */
public class APIUranaviClient extends HttpClient{

    public APIUranaviClient(Context context){
        super(context);

        url = Functions.getUranaviURL();

        this.putParam("ver", AppConst.URANAVI_VERSION);
    }
}
