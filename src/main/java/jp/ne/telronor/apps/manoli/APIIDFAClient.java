/*
 * Builds the request for the IDFA endpoint. It first fills the device id and IDFA into User when
 * they are still null, then sends the IDFA with the IDFA version.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

/**
 * IDFAを送信するAPIへのアクセスを担うクラスです。
 */
public class APIIDFAClient extends HttpClient{

    public APIIDFAClient(Context context){
        super(null);

        url = Functions.getIDFAURL();

        if (User.device_id == null) UserUtils.setDeviceID(context);
        if (User.idfa == null) UserUtils.setIDFA(context);

        this.putParam("idfa_id",  User.idfa);
        this.putParam("ver", AppConst.IDFA_VERSION);
    }
}
