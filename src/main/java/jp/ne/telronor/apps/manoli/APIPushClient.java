/*
 * Prepares a request to the push-registration URL with the device id, set through UserUtils when
 * still null, and the push API version.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

public class APIPushClient extends HttpClient{

    public APIPushClient(Context context)
    {
        super(null);
        url = Functions.getPushURL();
        if (User.device_id == null)
        {
            UserUtils.setDeviceID(context);
        }
        putParam("device_id",User.device_id);
        putParam("ver",AppConst.PUSH_VERSION);
    }
}
