/*
 * Builds the periodic app-info request from the stored device token, the info version, the saved
 * push_center flag sent as "true" or "false", and the saved install referrer.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

/**
 * アプリ情報(定期アクセス用)へのアクセスを担うクラスです。
 */
public class APIInfoClient extends HttpClient{

    public APIInfoClient(Context context){
        super(null);

        url = Functions.getInfoURL();

        this.putParam("device_token",  User.device_token);
        this.putParam("ver", AppConst.INFO_VERSION);
        this.putParam("push_regist", Boolean.toString(PreferenceUtils.getBoolean(context, "push_center")));
        String install_referrer = PreferenceUtils.getString(context, "install_referrer");
        this.putParam("referrer", install_referrer);
    }
}
