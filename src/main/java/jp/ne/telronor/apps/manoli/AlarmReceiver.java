/*
 * On each broadcast, removes this app's notifications and posts a single one whose text is the
 * sp_menu_open string; tapping it opens MainView and dismisses it.
 */
package jp.ne.telronor.apps.manoli;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent mIntent = new Intent(context, MainView.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every broadcast reuse and update one
        // PendingIntent instead of creating a new one each time.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setContentIntent(contentIntent);
        //解放内容
        builder.setTicker("解放");
        // Small icon appears in the left of the status bar
        builder.setSmallIcon(R.drawable.small_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),  R.drawable.ic_launcher));
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getText(R.string.sp_menu_open));

        builder.setWhen(System.currentTimeMillis());

        // Set autocancel
        builder.setAutoCancel(true);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted before posting. Using R.string.app_name as
        // the id also means a later notify replaces this one.
        manager.cancelAll();
        manager.notify(R.string.app_name, builder.build());
    }
}
