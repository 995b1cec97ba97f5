/*
 * Builds the menu request, loading the device id into User first when it is still null, and sends
 * it under "device_token" with the menu version.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

/**
 * メニュ情報へのアクセスを担うクラスです。
 */
public class APIMenuClient extends HttpClient{

    public APIMenuClient(Context context){
        super(context);

        url = Functions.getMenuURL();

        if (User.device_id == null) UserUtils.setDeviceID(context);

        this.putParam("device_token",  User.device_id);
        this.putParam("ver", AppConst.MENU_VERSION);
    }
}
