/*
 * Builds the request for repeater recommendations, sending the device id and version, and lets
 * callers append query parameters to its URL.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

/**
 * リピーター向けおすすめへのアクセスを担うクラスです。
 */
public class APIOsusumeClient extends HttpClient{

    public APIOsusumeClient(Context context){
        super(context);

        url = Functions.getOsusumeURL();

        // The device id is resolved here directly: a stored value is reused, and a new one is made
        // and saved only when the stored one is null or empty.
        if (User.device_id == null){
            // 保存されたデバイストークンを取得
            User.device_id = UserUtils.loadDeviceID(mContext);
            // 保存されたデバイストークンが取れなければ新しく生成してセーブ
            if (User.device_id == null || User.device_id.equals("")){
                User.device_id = UserUtils.newDeviceID();
                UserUtils.saveDeviceID(mContext, User.device_id);
            }

        }

        this.putParam("device_token",  User.device_id);
        this.putParam("ver", AppConst.OSUSUME_VERSION);
    }

    /**
     * Appending "a=1" to "p" gives "p?a=1"; appending "b=2" next gives "p?a=1&b=2".
     */
    public void setGetParam(String param){

        // すでにクエリがあれば&で連結する
        if (url.contains("?")){
            url = url + "&" + param;
        }else{
            url = url + "?" + param;
        }

    }
}
