package jp.ne.telronor.apps.manoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiServer;

/**
 * The ten-day free series, notices, push and the daily fortune notification, run as a user
 * would from MainView against the stub API server; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SeriesJobsTest {
	private static final long HOUR = 60 * 60 * 1000L;
	private static final String PUSH_REGIST = "/android/api/pushRegist.html";

	@Test
	public void freeSeriesOpensTheNextDay23HoursAfterAReadAndTheAlarmTellsOfIt() throws Exception {
		Activity menu = home();
		Activity free = freeList(menu);
		assertTrue(isOpen(free, 0));
		assertFalse(isOpen(free, 1));

		// Day 1 is read: InputView, 無料で占う, the reading.
		row(free, 0).findViewById(R.id.button_menu).performClick();
		Activity input = AppDriver.next();
		input.findViewById(R.id.button_free).performClick();
		AppDriver.await(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Activity result = AppDriver.follow(input);
		assertEquals(ResultView.class, result.getClass());
		assertTrue(AppDriver.texts(result).contains("あなたの魂"));
		// The stamp card: day 1 stamped, day 2 not yet.
		assertEquals(View.VISIBLE, result.findViewById(R.id.image_stamp_1).getVisibility());
		assertEquals(View.INVISIBLE, result.findViewById(R.id.image_stamp_2).getVisibility());
		long stamp = PreferenceUtils.getLong(app(), "menu_free_lasttime");
		assertTrue(Math.abs(System.currentTimeMillis() - stamp) < 60000);
		List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
		assertEquals(stamp + 23 * HOUR, alarms.get(0).triggerAtTime, 1000);

		// Back on the list the same day: day 1 is read, day 2 still locked.
		free = freeList(menu);
		assertTrue(isOpen(free, 0));
		assertFalse(isOpen(free, 1));

		// 23 hours later (the stamp is moved back, the app reads the wall clock): the alarm goes off.
		PreferenceUtils.saveLong(app(), "menu_free_lasttime", stamp - 23 * HOUR);
		shadowOf(alarmManager()).fireAlarm(alarms.get(0));
		AppDriver.settle();
		Notification n = onlyNotification();
		assertEquals("manoli", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app().getString(R.string.sp_menu_open), n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainView.class.getName(), opened(n));

		free = freeList(menu);
		assertTrue(isOpen(free, 1));
		assertNotNull(((ImageView) row(free, 1).findViewById(R.id.image_badge)).getDrawable());
		assertFalse(isOpen(free, 2));
	}

	@Test
	public void openingANoticeMarksItRead() throws Exception {
		Activity menu = home();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.img_notice_new).getVisibility());
		menu.findViewById(R.id.btn_notice).performClick();
		Activity list = AppDriver.next();
		List<String> texts = AppDriver.texts(list);
		// The server's notice (id 2) first, then the two welcome notices, all unread.
		assertEquals("新メニュー追加のお知らせ", texts.get(1));
		assertEquals("※未読", texts.get(2));
		assertTrue(texts.indexOf("ポイントについて") < texts.indexOf("インストールありがとうございます。"));
		assertEquals(3, count(texts, "※未読"));

		ListView listView = (ListView) list.findViewById(R.id.notice_listView);
		shadowOf(listView).performItemClick(0);
		Intent started = shadowOf(list).getNextStartedActivity();
		Activity notice = Robolectric.buildActivity(NoticeView.class, started).setup().get();
		assertEquals("新メニュー追加のお知らせ", ((TextView) notice.findViewById(R.id.header_title)).getText().toString());
		assertEquals("新しい占いメニューを追加しました。\r\nぜひお試しください。", ((TextView) notice.findViewById(R.id.txt_message)).getText().toString());

		notice.findViewById(R.id.button_back).performClick();
		assertTrue(notice.isFinishing());
		shadowOf(list).receiveResult(started, Activity.RESULT_CANCELED, null);
		AppDriver.settle();
		texts = AppDriver.texts(list);
		assertEquals("新メニュー追加のお知らせ", texts.get(1));
		assertFalse("※未読".equals(texts.get(2)));
		assertEquals(2, count(texts, "※未読"));
	}

	@Test
	public void pushOnRegistersAndTheTokenReachesPushRegist() throws Exception {
		ApiServer server = AppDriver.server();
		Activity menu = home();
		// The first launch registered with the push service; its answer reaches the app's service.
		int before = server.received(PUSH_REGIST).size();
		runPushService();
		String first = GCMRegistrar.getRegistrationId(app());
		assertEquals(Map.of("device_token", first, "push", "true"), pushRegist(server, before));

		Activity push = pushView(menu);
		assertTrue(((RadioButton) push.findViewById(R.id.rdbtn_on)).isChecked());
		push.findViewById(R.id.rdbtn_off).performClick();
		push.findViewById(R.id.btn_ok).performClick();
		before = server.received(PUSH_REGIST).size();
		runPushService();
		assertEquals(Map.of("device_token", "unknown", "push", "false"), pushRegist(server, before));
		assertEquals("", GCMRegistrar.getRegistrationId(app()));

		push = pushView(menu);
		assertTrue(((RadioButton) push.findViewById(R.id.rdbtn_off)).isChecked());
		push.findViewById(R.id.rdbtn_on).performClick();
		push.findViewById(R.id.btn_ok).performClick();
		assertTrue(push.isFinishing());
		before = server.received(PUSH_REGIST).size();
		runPushService();
		String token = GCMRegistrar.getRegistrationId(app());
		assertFalse(token.isEmpty() || token.equals(first));
		assertEquals(Map.of("device_token", token, "push", "true"), pushRegist(server, before));
		assertEquals(token, User.device_token);
		assertTrue(PreferenceUtils.getBoolean(app(), "push_center"));
	}

	@Test
	public void dailyFortuneNotificationIsScheduledDailyAndPosted() throws Exception {
		AppDriver.server();
		// The first run (MainView) saves the starting time the screen reads.
		Robolectric.buildActivity(MainView.class).setup();
		AppDriver.settle();
		Activity screen = Robolectric.buildActivity(DayFortunePushView.class).setup().get();
		assertEquals("08時00分", ((TextView) screen.findViewById(R.id.ed_push_time)).getText().toString());

		// The time is Tokyo's whatever the device's zone: an hour ago there has passed, so tomorrow.
		Calendar tokyo = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		tokyo.add(Calendar.HOUR_OF_DAY, -1);
		screen.findViewById(R.id.ed_push_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(tokyo.get(Calendar.HOUR_OF_DAY), tokyo.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		screen.findViewById(R.id.rdbtn_on).performClick();
		screen.findViewById(R.id.btn_ok).performClick();
		assertTrue(screen.isFinishing());

		List<ScheduledAlarm> alarms = shadowOf(alarmManager()).getScheduledAlarms();
		assertEquals(1, alarms.size());
		ScheduledAlarm alarm = alarms.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		tokyo.set(Calendar.SECOND, 0);
		tokyo.set(Calendar.MILLISECOND, 0);
		tokyo.add(Calendar.DATE, 1);
		assertEquals(tokyo.getTimeInMillis(), alarm.triggerAtTime, 1000);
		assertEquals("Local_Push", shadowOf(alarm.operation).getSavedIntent().getAction());

		shadowOf(alarmManager()).fireAlarm(alarm);
		AppDriver.settle();
		Notification n = onlyNotification();
		assertEquals("メッセージ受信", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("ハナコから今日の運勢メッセージが届きました！", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MenuListView.class.getName(), opened(n));

		// Opening the screen and leaving it with キャンセル keeps the daily alarm going.
		notificationManager().cancelAll();
		screen = Robolectric.buildActivity(DayFortunePushView.class).setup().get();
		screen.findViewById(R.id.btn_cancel).performClick();
		assertTrue(screen.isFinishing());
		alarms = shadowOf(alarmManager()).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertFalse(shadowOf(alarms.get(0).operation).isCanceled());
		shadowOf(alarmManager()).fireAlarm(alarms.get(0));
		AppDriver.settle();
		assertEquals("ハナコから今日の運勢メッセージが届きました！", onlyNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// Off cancels the daily alarm.
		screen = Robolectric.buildActivity(DayFortunePushView.class).setup().get();
		assertTrue(((RadioButton) screen.findViewById(R.id.rdbtn_on)).isChecked());
		screen.findViewById(R.id.rdbtn_off).performClick();
		screen.findViewById(R.id.btn_ok).performClick();
		assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
		assertFalse(PreferenceUtils.getBoolean(app(), "daily_push"));
	}

	/** The next day opens when 23 hours have passed since the last first read, not a second before. */
	@Test
	public void nextDayOpensAtTwentyThreeHours() {
		FreeMenuUtils.saveUsed(app(), "free01");
		long now = System.currentTimeMillis();
		FreeMenuUtils.saveLastTime(app(), now - 23 * HOUR + 60000);
		long remain = FreeMenuUtils.getRemainTime(app());
		assertTrue(remain > 0 && remain <= 60000);
		// The alarm set on a read uses the same interval as the opening rule.
		assertEquals(23 * HOUR, FreeMenuUtils.getOpenInterval("free01"));
		Robolectric.buildActivity(MenuListFreeView.class).setup();
		assertFalse(FreeMenuUtils.isEnabled(app(), "free02"));

		FreeMenuUtils.saveLastTime(app(), now - 23 * HOUR);
		assertTrue(FreeMenuUtils.getRemainTime(app()) <= 0);
		Robolectric.buildActivity(MenuListFreeView.class).setup();
		assertTrue(FreeMenuUtils.isEnabled(app(), "free02"));
		assertFalse(FreeMenuUtils.isEnabled(app(), "free03"));
	}

	/** getNextOpenMenuID: the first day not yet read, in order; with the next-id and alarm edges. */
	@Test
	public void nextOpenMenuIsTheFirstUnreadDay() {
		// free10's key is not free1's.
		FreeMenuUtils.saveUsed(app(), "free10");
		assertEquals("free01", FreeMenuUtils.getNextOpenMenuID(app()));
		FreeMenuUtils.saveUsed(app(), "free01");
		FreeMenuUtils.saveEnabled(app(), "free02");
		// Open but unread still counts as next; a later read day does not skip it.
		FreeMenuUtils.saveUsed(app(), "free03");
		assertEquals("free02", FreeMenuUtils.getNextOpenMenuID(app()));
		for (String id : FreeMenuUtils.getList()) {
			FreeMenuUtils.save(app(), id);
		}
		assertNull(FreeMenuUtils.getNextOpenMenuID(app()));

		assertEquals("free10", FreeMenuUtils.getNextMenuID("free09"));
		assertNull(FreeMenuUtils.getNextMenuID("free10"));
		assertTrue(FreeMenuUtils.isAlarm(app(), "free09"));
		assertFalse(FreeMenuUtils.isAlarm(app(), "free10"));
		assertFalse(FreeMenuUtils.isAlarm(app(), "pay0001"));
	}

	/** A push message "message=<text>&vibrate=1" becomes a notification that opens MainView. */
	@Test
	public void pushMessageParser() throws Exception {
		pushMessage("message=新しい占いが届きました&vibrate=1");
		Notification n = onlyNotification();
		assertEquals("新しい占いが届きました", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.vibrate);
		assertEquals(MainView.class.getName(), opened(n));

		pushMessage("vibrate=0&message=こんにちは");
		assertNull(onlyNotification().vibrate);

		// No message, a value holding "=", no payload: nothing is posted.
		for (String payload : new String[] {"vibrate=1", "message=1+1=2", null}) {
			pushMessage(payload);
			assertTrue(payload, notifications().isEmpty());
		}
	}

	/**
	 * A user past the tutorial (its profile and counter are stored here)
	 * opens the app: MainView, the menu update it asks for, then the menu list.
	 */
	private static Activity home() throws Exception {
		AppDriver.server();
		AppDriver.saveYou("山田", "花子", "19900101", "f");
		Activity menu = AppDriver.home();
		AppDriver.tapOk();
		return menu;
	}

	private static Activity freeList(Activity menu) throws Exception {
		menu.findViewById(R.id.button_category_free).performClick();
		return AppDriver.next();
	}

	private static View row(Activity free, int i) {
		return ((ViewGroup) free.findViewById(R.id.menu_area_free)).getChildAt(i);
	}

	/** An open day can be tapped and shows no key. */
	private static boolean isOpen(Activity free, int i) {
		boolean tappable = row(free, i).findViewById(R.id.button_menu).hasOnClickListeners();
		assertEquals(tappable, ((ImageView) row(free, i).findViewById(R.id.image_lock)).getDrawable() == null);
		return tappable;
	}

	private static Activity pushView(Activity menu) throws Exception {
		menu.findViewById(R.id.button_senjya).performClick();
		Activity profile = AppDriver.next();
		profile.findViewById(R.id.button_push).performClick();
		return AppDriver.next();
	}

	/** Runs the intents the GCM stand-in handed to the app's push service, as the system would. */
	private static void runPushService() {
		for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
			if (i.getComponent().getClassName().equals(GCMIntentService.class.getName())) {
				Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
			}
		}
	}

	private static void pushMessage(String payload) {
		notificationManager().cancelAll();
		Intent i = new Intent(GCMRegistrar.ACTION_RECEIVE).putExtra("message", payload);
		Robolectric.buildIntentService(GCMIntentService.class, i).create().handleIntent();
	}

	/** The one pushRegist request sent after the `before` earlier ones: its token and flag. */
	private static Map<String, String> pushRegist(ApiServer server, int before) throws InterruptedException {
		AppDriver.await(() -> server.received(PUSH_REGIST).size() > before);
		List<Map<String, String>> got = server.received(PUSH_REGIST);
		assertEquals(before + 1, got.size());
		Map<String, String> last = got.get(before);
		return Map.of("device_token", last.get("device_token"), "push", last.get("push"));
	}

	private static List<Notification> notifications() {
		return shadowOf(notificationManager()).getAllNotifications();
	}

	private static Notification onlyNotification() {
		List<Notification> all = notifications();
		assertEquals(1, all.size());
		return all.get(0);
	}

	/** Taps the notification: the activity it opens. */
	private static String opened(Notification n) throws Exception {
		shadowOf(app()).clearNextStartedActivities();
		n.contentIntent.send();
		return shadowOf(app()).getNextStartedActivity().getComponent().getClassName();
	}

	private static int count(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	private static NotificationManager notificationManager() {
		return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
