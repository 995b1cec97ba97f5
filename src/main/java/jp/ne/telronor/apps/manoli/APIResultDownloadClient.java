/*
 * Prepares a request to the result-download URL with the device id and API version. setID adds a
 * path segment and setGetParam adds query parameters, so call setID first or the id ends up inside
 * the query string.
 */
package jp.ne.telronor.apps.manoli;

import android.content.Context;

public class APIResultDownloadClient extends HttpClient{

    public APIResultDownloadClient(Context context)
    {
        super(context);
        url = Functions.getResultDownloadURL();
        if (User.device_id == null)
        {
            // Unlike the other clients, this reads ANDROID_ID directly and stores it in the shared
            // User.device_id.
            User.device_id = android.provider.Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        }

        putParam("device_token",User.device_id);
        putParam("ver",AppConst.RESULT_DOWNLOAD_VERSION);
    }

    public void setGetParam(String param)
    {
        if(url.contains("?")){
            url += "&"+param;
        }else{
            url += "?"+param;
        }
    }

    public void setID(String id)
    {
        url += "/"+id;
    }
}
