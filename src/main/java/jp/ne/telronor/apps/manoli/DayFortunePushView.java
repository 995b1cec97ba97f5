/*
 * Lets the user switch a daily local notification on or off and choose its time, stored in
 * preferences as the boolean "daily_push" and the "HH:mm" string "daily_push_time". The radio
 * group changes only the in-memory flag, while the time picker writes the new time to preferences
 * at once. OK reads both and either reschedules a repeating RTC_WAKEUP alarm that broadcasts to
 * LocalNotificationReceiver, or cancels it. Cancel closes the screen without saving the flag.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class DayFortunePushView extends Activity {

	public static int push_request_code = 9999;

	private Context mContext;
	/**
	 * Starts from the saved "daily_push" value, is changed by the radio listener and is written
	 * back only when OK is pressed.
	 */
	private boolean mPushFlg = false;

	private TimePickerDialog timePickerDialog;
	private static boolean mDaialogOn = false;

	Button btn_ed_push_time;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.day_fortune_push);

		mContext = this;
		
		Functions.debuglog("DayFortunePushView", "DAILY_PUSH ---->" + PreferenceUtils.getBoolean(mContext, "daily_push"));

		mPushFlg = PreferenceUtils.getBoolean(mContext, "daily_push");
		//送信先のアプリを設定
		Intent intent = new Intent(mContext, LocalNotificationReceiver.class);
		intent.setAction("Local_Push");

		// The intent has the same receiver, action and request code on every visit, so
		// cancel(sender) also removes an alarm that was scheduled on an earlier visit to this
		// screen.
		final PendingIntent sender = PendingIntent.getBroadcast(mContext, push_request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		final AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		// Setup click event(Cancel)
		Button buttonCancel = (Button) findViewById(R.id.btn_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		// Setup click event(OK)
		Button buttonOk = (Button) findViewById(R.id.btn_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (mPushFlg)
				{
					//既存の通知予約をキャンセル
					am.cancel(sender);
					PreferenceUtils.saveBoolean(mContext, "daily_push", true);
			    	//UTC時間の辻褄の合わせ
			    	TimeZone tz = TimeZone.getTimeZone("Asia/Tokyo");

			        Calendar target_time = Calendar.getInstance(tz);
			        target_time.setTimeZone(tz);
	            	// The saved time is parsed as "HH:mm": characters 0-2 give the hour and 3-5
	            	// the minute, so "07:30" becomes 7 and 30. The date stays today in Tokyo time.
	            	target_time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(PreferenceUtils.getString(mContext, "daily_push_time").substring(0, 2)));
			        target_time.set(Calendar.MINUTE,Integer.parseInt(PreferenceUtils.getString(mContext, "daily_push_time").substring(3, 5)));
		            target_time.set(Calendar.SECOND, 0);

			        Calendar now = Calendar.getInstance(tz);
			        now.setTimeZone(tz);
		            now.set(Calendar.SECOND, 0);

		            long now_ms = now.getTimeInMillis();
		            long target_ms = target_time.getTimeInMillis();
		            
		            // A time later today, or in this same minute, fires today; otherwise it moves
		            // to tomorrow. For example, at 21:00 a 07:30 setting first fires tomorrow at
		            // 07:30 and then every INTERVAL_DAY after that.
		            if (target_ms >= now_ms) {
		                am.setRepeating(AlarmManager.RTC_WAKEUP,
		                		target_ms,
		                        AlarmManager.INTERVAL_DAY,
		                        sender
		                        );
		            } else {
		            	target_time.add(Calendar.DATE, 1);
    		            long target_ms1 = target_time.getTimeInMillis();

    		            am.setRepeating(AlarmManager.RTC_WAKEUP,
		                		target_ms1,
		                        AlarmManager.INTERVAL_DAY,
		                        sender
		                        );
		            }

				} else {
					//既存の通知予約をキャンセル
					PreferenceUtils.saveBoolean(mContext, "daily_push", false);
					am.cancel(sender);

				}
				finish();
			}
		});
		
		RadioGroup radioGroup = (RadioGroup)findViewById(R.id.radiog_push);

		// The initial state is checked before the listener is attached, so this call does not go
		// through the listener.
		if (mPushFlg) {
			radioGroup.check(R.id.rdbtn_on);
		} else {
			radioGroup.check(R.id.rdbtn_off);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId からRadioButtonのインスタンスを取得
				RadioButton radioButton = (RadioButton)findViewById(checkedId);
				Functions.debuglog("PushView","radio check:" + radioButton.getText());

				// On or off is decided by comparing the selected button's label with this literal,
				// so editing the label text in the layout changes the result.
				if(radioButton.getText().equals("通知する")) {
					mPushFlg = true;
				} else {
					mPushFlg = false;
				}
			}
		});

		btn_ed_push_time = (Button)findViewById(R.id.ed_push_time);
		// Builds the label from the saved zero-padded string, so "07:05" is shown with padded hour
		// and minute.
		btn_ed_push_time.setText(PreferenceUtils.getString(mContext, "daily_push_time").substring(0,2) + "時" + PreferenceUtils.getString(mContext, "daily_push_time").substring(3,5) + "分");
			
		btn_ed_push_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){

			    if (mDaialogOn) {
			        mDaialogOn = true;
			    }
			    int hourOfDay = Integer.parseInt(PreferenceUtils.getString(mContext, "daily_push_time").substring(0, 2));
				int minute = Integer.parseInt(PreferenceUtils.getString(mContext, "daily_push_time").substring(3, 5));

				// Opens in 24-hour mode at the saved time, and the chosen value goes to
				// TimeSetListener.
				timePickerDialog = new TimePickerDialog(mContext, TimeSetListener , hourOfDay , minute , true);
			    timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"キャンセル",
			        new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    mDaialogOn = false;
						}
					});

				timePickerDialog.show();
			}
		});

	}

	TimePickerDialog.OnTimeSetListener TimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		    mDaialogOn = false;
		    Functions.debuglog("TimePicker","hourOfDay:" + hourOfDay + " minute:" + minute);
			// This label is not padded, so a choice of 7 and 5 shows as "7時5分".
			btn_ed_push_time.setText(hourOfDay + "時" + minute + "分");

			// Formatting through Calendar with "HH:mm" stores a zero-padded value such as "07:05",
			// which the fixed-position substring parsing elsewhere depends on. The time is saved
			// immediately, but the alarm only picks it up after OK is pressed.
			SimpleDateFormat df = new SimpleDateFormat("HH:mm");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            
            PreferenceUtils.saveString(mContext, "daily_push_time", df.format(calendar.getTime()));
		}
	};


}
