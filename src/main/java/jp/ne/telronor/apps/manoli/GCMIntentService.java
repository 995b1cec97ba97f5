/*
 * Handles Google Cloud Messaging push events for the app. Registration and unregistration update
 * the shared device token in User and the "push_center" preference, and report the new state to
 * the app's push server on a background thread. Incoming messages carry a query-string-style
 * payload that is parsed into a message and a vibrate flag and shown as a notification that opens
 * MainView. Errors are only stored as a preference for later inspection.
 */
package jp.ne.telronor.apps.manoli;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // The token is kept in a static field so other code can read it after registration.
        User.device_token = registrationId;
        PreferenceUtils.saveBoolean(context, "push_center", true);
        // 登録成功通知
        pushRegist(context, registrationId, true);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // The token is reset to "unknown" and the server is told only when GCMRegistrar no longer
        // marks the device as registered on the server.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            User.device_token = "unknown";
            PreferenceUtils.saveBoolean(context, "push_center", false);
            // 登録解除通知
            pushRegist(context, "unknown", false);
        }
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // The payload is in the "message" extra; see generateNotification for its format.
        String message = intent.getStringExtra("message");
        generateNotification(context, message);
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
    }

    @Override
    public void onError(Context context, String errorId) {
        // Only the latest error id is kept, because each call overwrites the same key.
        PreferenceUtils.saveString(context, "push_center_error", errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        return super.onRecoverableError(context, errorId);
    }

    private static void generateNotification(Context context,
            String message_data) {
    	
    	// Expects a payload such as "message=Hello&vibrate=1", which gives message "Hello" and
    	// vibrate "1". Pairs without exactly one "=" are skipped, including values that themselves
    	// contain "=".
    	final String separator = "&";
    	String message = "" ;
    	String vibrate = "" ;
    	try {
        	String pairs[] = message_data.split(separator);
        	for( int i = 0; i < pairs.length; i++ ){
        		String keyValue[] = pairs[i].split("=");
        		if( keyValue.length == 2 ){
            		if( keyValue[0].equals("message")){ message = keyValue[1]; }
            		if( keyValue[0].equals("vibrate")){ vibrate = keyValue[1]; }
        		}
        	}
        	// Returns early when no message pair was found. A null payload throws inside the try
        	// and also ends the method without a notification.
        	if( message == "" ){
				return;
			}
			        	
		} 
    	catch (Exception e) {
			return;
		}

		String title = context.getString(R.string.app_name);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainView at the top of the stack rather
        // than stacking a new copy.
        Intent notificationIntent = new Intent(context, MainView.class);
        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
      
		NotificationCompat.Builder nCompat = new NotificationCompat.Builder(context);
		nCompat.setSmallIcon(R.drawable.small_icon);
		nCompat.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		nCompat.setContentTitle(title);
		nCompat.setContentText(message);
		nCompat.setContentIntent(contentIntent);
		nCompat.setAutoCancel(true);
		nCompat.setWhen(System.currentTimeMillis());
		// The pattern is wait 0 ms, vibrate 100 ms, pause 200 ms, then vibrate 100 ms.
		if( vibrate.equals("1") ){
  		    nCompat.setVibrate(new long[]{0,100,200,100});
		}

		NotificationManagerCompat nMng = NotificationManagerCompat.from(context);
		// Notification id 0 is always used, so each new push replaces the one still showing.
		nMng.notify(0, nCompat.build());

    }
    
	/**
	 * PushRegister連携
	 */
	public void pushRegist(final Context context, 
			final String device_token,final boolean flg ) {
		// Runs on its own thread so the network call does not block the GCM callback. "push" is
		// sent as the text "true" or "false".
		new Thread() {
            @Override
            public void run() {
                APIPushClient client = new APIPushClient(context);
                client.putParam("device_token", device_token);
                client.putParam("push", Boolean.toString(flg));

                client.getData(null);
            }
        }.start();
    }
}
