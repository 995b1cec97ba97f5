/*
 * Prepares a request to the result URL with the device id, sent as device_token, and the result
 * API version; setGetParam adds query parameters to the URL.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

public class APIResultClient extends HttpClient{

    public APIResultClient(Context context)
    {
        super(context);
        url = Functions.getResultURL();
        if (User.device_id == null)
        {
            UserUtils.setDeviceID(context);
        }
        putParam("device_token",User.device_id);
        putParam("ver",AppConst.RESULT_VERSION);
    }

    public void setGetParam(String param)
    {
        // The text is appended as given, so pass "key=value": for example "a=1" then "b=2" gives
        // "?a=1&b=2".
        if(url.contains("?")){
            url += "&"+param;
        }else{
            url += "?"+param;
        }
    }
}
