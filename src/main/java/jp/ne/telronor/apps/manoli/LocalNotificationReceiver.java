/*
 * Turns a Local_Push broadcast into a status-bar notification that opens MenuListView, but only
 * while the daily_push preference is true. onReceive builds the notification with
 * NotificationCompat and wraps the launch intent in a PendingIntent keyed by
 * DayFortunePushView.push_request_code. It then posts the notification under a fixed id.
 */
package jp.ne.telronor.apps.manoli;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class LocalNotificationReceiver extends BroadcastReceiver {
	public static final String INTENT_KEY_LOCAL_PUSH = "INTENT_KEY_LOCAL_PUSH";
	private static final String TAG = LocalNotificationReceiver.class.getCanonicalName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Functions.debuglog("ReceiverAction", intent.getAction());
		
		// Any other action, or a false preference, returns without posting anything.
		if(intent.getAction().equals("Local_Push") && PreferenceUtils.getBoolean(context, "daily_push")){	
			Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
			Intent notificationIntent = new Intent(context, MenuListView.class);
			// The launch intent carries INTENT_KEY_LOCAL_PUSH set to true.
			notificationIntent.putExtra(INTENT_KEY_LOCAL_PUSH, true);
			
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
			
			builder.setWhen(System.currentTimeMillis());
			builder.setSmallIcon(R.drawable.ic_launcher);
			builder.setLargeIcon(largeIcon);
			builder.setTicker("ticker");
			builder.setContentTitle("メッセージ受信");
			builder.setContentText("ハナコから今日の運勢メッセージが届きました！");
			
			// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so
			// the newest intent and extras are used.
			PendingIntent contentIntent = PendingIntent.getActivity(context, DayFortunePushView.push_request_code, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			
			builder.setContentIntent(contentIntent);
			
			// Tapping the notification also removes it.
			builder.setAutoCancel(true);
			
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 0 is constant, so each new message replaces the previous one instead
			// of stacking.
			notificationManager.notify(0, builder.build());
						
			Functions.debuglog("ReceiverAction", "Push_End");
		}
	}
}
