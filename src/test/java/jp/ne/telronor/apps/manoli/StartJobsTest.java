/*
 * Drives the app's start-up paths under Robolectric against the stub API server: the first start
 * through the tutorial's profile form to the free01 reading, cancelling that form, an error reply,
 * a recreated tutorial, later starts that compare the catalogue date and sync menus into the
 * database, the offline start, the menu list's login points, and its gated menus. Preferences such
 * as tutorial_counter and menulist_timestamp are written before an activity is built, and they
 * choose which path MainView or MenuListView takes. Each step that makes a request first records
 * calls(path), then acts, then calls settleAfter(path, count), which waits until the stub has seen
 * the new request. Dialog checks read only the latest alert dialog through ShadowAlertDialog.
 */
package jp.ne.telronor.apps.manoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ApiServer;

/**
 * The first start with the tutorial, later starts with the menu sync, the offline start,
 * and the rules they rest on (the menu-update decision, the login points of the menu list).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartJobsTest {
	/**
	 * Request paths on the stub server; calls() counts the requests each has received so far, and
	 * settleAfter waits for that count to grow.
	 */
	private static final String INFO = "/android/api/info.html";
	private static final String MENU = "/android/api/menu.html";
	private static final String RESULT = "/android/api/result.html";
	/**
	 * The catalogue date that the sync stores in the app-info row; the update-decision test stores
	 * it again as the one date that skips the update dialog.
	 */
	private static final String CATALOGUE_DATE = "2026/12/01 10:00:00";
	/**
	 * Resolved for each test instance, after the runner has created the application, and shared by
	 * the preference and database helpers.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void firstStartRunsTheTutorialToTheFree01Reading() throws Exception {
		// With no tutorial_counter saved, MainView starts the tutorial, and the tutorial starts
		// the profile form, so the two next() calls below return them in that order.
		ApiServer server = AppDriver.server();
		Robolectric.buildActivity(MainView.class).setup();
		AppDriver.settle();
		Activity tutorial = AppDriver.next();
		Activity edit = AppDriver.next();
		assertTrue(edit instanceof TutorialEditPersonView);

		// the form's checks answer a wrong name with their message and keep the form open
		name(edit, "ヤマダ", "はなこ");
		// The surname is not in hiragana, so the check answers with its dialog instead of closing
		// the form.
		edit.findViewById(R.id.eb_ok).performClick();
		assertEquals("お名前はひらがなで入力してください", dialogMessage());
		dismissDialogs();
		// A hiragana given name that is too long is the second rule: it gets its own message, and
		// the form still stays open.
		name(edit, "やまだ", "はなこはなこはなこ");
		edit.findViewById(R.id.eb_ok).performClick();
		assertEquals("名の文字数がオーバーしています", dialogMessage());
		dismissDialogs();
		assertFalse(edit.isFinishing());

		// a picker closed with the back key opens again on the next tap
		edit.findViewById(R.id.eb_birthday).performClick();
		// Keeps a handle on the first picker so the picker opened by the next tap can be told
		// apart from it.
		android.app.Dialog closed = ShadowDialog.getLatestDialog();
		closed.onBackPressed();
		AppDriver.settle();
		assertFalse(closed.isShowing());

		name(edit, "やまだ", "はなこ");
		edit.findViewById(R.id.eb_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertTrue(picker != closed && picker.isShowing());
		// DatePickerDialog months are zero-based, so 4 is May, and the request below must carry
		// bymd1 "19900515".
		picker.updateDate(1990, 4, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		edit.findViewById(R.id.er_f).performClick();
		edit.findViewById(R.id.eb_ok).performClick();
		assertTrue(edit.isFinishing());
		// Counted before the result is handed back, because the tutorial starts the free01 reading
		// request on receiving it.
		int n = calls(RESULT);
		// Delivers the form's result to the tutorial, as the system would after the form finishes.
		shadowOf(tutorial).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settleAfter(RESULT, n);

		// the teacher's first message types out with the name while free01 is read
		TextView message = (TextView) tutorial.findViewById(R.id.ex_message);
		View cursor = tutorial.findViewById(R.id.button_cursor);
		String[] said = {
				"こんにちは、はなこさん。\n私の「投影眼」では、その人の魂、さらにはそこに刻まれた文字を視ることができます。",
				"魂に刻まれた文字を読み解くことで、その人の未来も、隠している本音も、すべて明らかになるんですよ。",
				"はなこさんのことも、10日間かけてお話ししていきますね。\n新しいお話をする準備ができたらお知らせするので、通知を受け取れるようにしておいてください。"};
		String typed = message.getText().toString();
		// A non-empty proper prefix of the first message shows the text is still typing out when
		// the reading returns.
		assertTrue(typed, typed.length() > 0 && typed.length() < said[0].length() && said[0].startsWith(typed));
		Map<String, String> sent = last(server.received(RESULT));
		assertEquals("free01", sent.get("menu_id"));
		assertEquals("19900515", sent.get("bymd1"));
		assertEquals("f", sent.get("sex1"));
		// each message: a tap shows it whole, the next tap goes on
		for (String s : said) {
			assertTrue(cursor.isShown() && cursor.isEnabled());
			cursor.performClick();
			AppDriver.settle();
			assertEquals(s, message.getText().toString());
			cursor.performClick();
			AppDriver.settle();
		}
		assertTrue(tutorial.isFinishing());
		// Integer.MAX_VALUE marks the tutorial as done; the later-start tests save that value to
		// skip the tutorial.
		assertEquals(Integer.MAX_VALUE, PreferenceUtils.getInt(app, "tutorial_counter"));

		Activity go = AppDriver.next();
		assertTrue(go instanceof GoResultView);
		Activity result = AppDriver.follow(go);
		assertTrue(result instanceof ResultView);
		// Joining with "|" lets one contains() check that two texts sit next to each other, in
		// that order.
		String seen = String.join("|", AppDriver.texts(result));
		assertTrue(seen, seen.contains("あなたの魂|やまだはなこさんの魂を読み解きました。\nやまだはなこさんは炎の魂の持ち主です。"));
		assertTrue(seen, seen.contains("1990年05月15日 女性|はなこさんの魂のかたち"));
	}

	/** キャンセル on the tutorial's profile: without a valid profile the tutorial is left; with one it goes on. */
	@Test
	public void cancellingTheTutorialsProfileLeavesItUnlessAProfileIsSaved() throws Exception {
		AppDriver.server();
		Robolectric.buildActivity(MainView.class).setup();
		AppDriver.settle();
		Activity tutorial = AppDriver.next();
		Activity edit = AppDriver.next();
		// The count taken before cancelling must be unchanged at the end: no reading is requested
		// without a valid profile.
		int n = calls(RESULT);
		edit.findViewById(R.id.eb_cansel).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(tutorial).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		AppDriver.settle();
		assertTrue(tutorial.isFinishing());
		// The counter stays at 0, so the next start opens the tutorial again.
		assertEquals(0, PreferenceUtils.getInt(app, "tutorial_counter"));
		assertNull(dialogMessage());
		assertEquals(n, calls(RESULT));

		// With a profile already saved, the same cancel lets the tutorial go on and read with the
		// stored values.
		AppDriver.saveYou("やまだ", "はなこ", "19900515", "f");
		tutorial = Robolectric.buildActivity(TutorialView.class).setup().get();
		edit = AppDriver.next();
		edit.findViewById(R.id.eb_cansel).performClick();
		shadowOf(tutorial).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		settleAfter(RESULT, n);
		assertFalse(tutorial.isFinishing());
		// The request carries the name URL-encoded, so it is decoded before comparing.
		assertEquals("はなこ", URLDecoder.decode(last(AppDriver.server.received(RESULT)).get("givenname1"), "UTF-8"));
	}

	/** The reading answers an error: its message, then (on OK) the main screen, once. */
	@Test
	public void aReadingErrorEndsTheTutorialOnceItsMessageIsRead() throws Exception {
		AppDriver.server();
		AppDriver.saveYou("やまだ", "はなこ", "19900515", "f");
		// A control entry with a non-zero error and a message; the app shows that message after
		// its own first line.
		byte[] error = "{\"jsondata\":[{\"name\":\"control\",\"error\":\"2\",\"msg\":\"指定のメニューは存在しません。\"}]}".getBytes("UTF-8");
		// Port 0 lets the system pick a free loopback port, read back through
		// getAddress().getPort().
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(200, error.length);
			ex.getResponseBody().write(error);
			ex.close();
		});
		failing.start();
		// Points the proxy port at the failing server, so requests made through the proxy settings
		// get the error reply instead of the stub's.
		System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
		try {
			PreferenceUtils.saveInt(app, "tutorial_counter", 1); // the first message, which reads free01
			Activity tutorial = Robolectric.buildActivity(TutorialView.class).setup().get();
			// The reply comes back on another thread, so the test waits for the dialog instead of
			// settling once.
			AppDriver.await(() -> dialogMessage() != null);
			assertEquals("占うことができませんでした。\n指定のメニューは存在しません。", dialogMessage());
			assertFalse(tutorial.isFinishing());
			// Nothing may start before the message is acknowledged.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
			AppDriver.tapOk();
			assertTrue(tutorial.isFinishing());
			assertEquals(Integer.MAX_VALUE, PreferenceUtils.getInt(app, "tutorial_counter"));
			// Exactly one MainView start follows the OK; the second read must then be empty.
			assertEquals(MainView.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			// Runs even when an assertion fails. The failing server stops and AppDriver.server()
			// is called again, as each test does at its start.
			failing.stop(0);
			AppDriver.server();
		}
	}

	/** The tutorial recreated (a rotation) after free01 was read still hands that reading to the result screen. */
	@Test
	public void recreatedTutorialKeepsItsReading() throws Exception {
		AppDriver.server();
		AppDriver.saveYou("やまだ", "はなこ", "19900515", "f");
		// Counter 1 makes the new tutorial begin at the first message, which requests free01 as it
		// is created.
		PreferenceUtils.saveInt(app, "tutorial_counter", 1);
		int n = calls(RESULT);
		ActivityController<TutorialView> tutorial = Robolectric.buildActivity(TutorialView.class).setup();
		settleAfter(RESULT, n);
		View cursor = tutorial.get().findViewById(R.id.button_cursor);
		AppDriver.await(() -> cursor.isEnabled());
		// Four taps: two messages, each shown whole and then left, as in the first-start loop.
		for (int i = 0; i < 4; i++) { // the first two messages, each shown whole then left
			cursor.performClick();
			AppDriver.settle();
		}
		// recreate() builds a new activity instance, so the views are looked up again through
		// tutorial.get() below.
		tutorial.recreate();
		View typed = tutorial.get().findViewById(R.id.text_cursor);
		// Waits until the recreated screen shows its text cursor before the tap that ends the
		// tutorial.
		AppDriver.await(() -> typed.getVisibility() == View.VISIBLE);
		tutorial.get().findViewById(R.id.button_cursor).performClick();
		AppDriver.settle();
		assertEquals(Integer.MAX_VALUE, PreferenceUtils.getInt(app, "tutorial_counter"));
		Intent go = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GoResultView.class.getName(), go.getComponent().getClassName());
		assertEquals("free01", go.getStringExtra("menu_key"));
		// String.valueOf turns a missing extra into "null", so the check fails with a message
		// rather than an exception.
		assertTrue(String.valueOf(go.getStringExtra("menu_result_data")).contains("\"error\":\"0\",\"msg\":\"\",\"menu\":\"free01\""));
	}

	@Test
	public void laterStartSyncsTheCatalogueIntoTheDatabaseAndTheList() throws Exception {
		AppDriver.server();
		// Skips the tutorial so MainView goes straight to the info check.
		PreferenceUtils.saveInt(app, "tutorial_counter", Integer.MAX_VALUE);
		int menuCalls = calls(MENU);
		int n = calls(INFO);
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
		// No app-info row is stored yet, so the info reply leads to the update dialog.
		settleAfter(INFO, n);
		Activity update = AppDriver.next();
		assertTrue(update instanceof MenuUpdateDialogView);
		assertEquals("新着メニューがあります。\nメニュー情報を更新します。", dialogMessage());
		// The positive button starts the menu request; settleAfter waits for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settleAfter(MENU, menuCalls);
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(textsOf(done).contains("メニューの更新が完了しました。"));
		// One menu request in total: the sync ran once.
		assertEquals(menuCalls + 1, calls(MENU));

		DataBaseHelperApp db = new DataBaseHelperApp(app);
		assertEquals(CATALOGUE_DATE, db.getAppInfo().getMenuLastUpdate());
		List<TableMenu> menus = db.getMenuList();
		// Twenty menus stored from the catalogue; the eleventh entry is the paid menu checked with
		// its price and its five subtitles.
		assertEquals(20, menus.size());
		assertEquals("pay0001", menus.get(10).getMenuId());
		assertEquals("あの人の本音", menus.get(10).getMenuTitle());
		assertEquals(300, menus.get(10).getPayPrice());
		assertEquals(5, db.getSubTitleList("pay0001").size());
		// The flag is stored as the string "false", not as a boolean.
		assertEquals("false", PreferenceUtils.getString(app, "menu_update_new"));

		// OK closes the dialog; MainView, in front again, finds the catalogue current
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
		assertTrue(update.isFinishing());
		// Pausing and resuming runs the info check again; with the stored date now matching,
		// MainView moves on to the list without a second sync.
		resume(main);
		Activity list = AppDriver.follow(main.get());
		assertTrue(list instanceof MenuListView);
		assertTrue(main.get().isFinishing());
		assertEquals(menuCalls + 1, calls(MENU));
		List<String> seen = AppDriver.texts(list);
		assertTrue(seen.toString(), seen.containsAll(List.of("あなたの魂", "あの人の本音", "あなたの運命", "結婚の行方", "特別鑑定・魂の声")));
		// A title in the database that the list does not show.
		assertFalse(seen.contains("あなたの才能"));
	}

	@Test
	public void offlineStartShowsTheStoredMenus() throws Exception {
		AppDriver.server();
		PreferenceUtils.saveInt(app, "tutorial_counter", Integer.MAX_VALUE);
		// One menu stored directly, so the list has something to show without any network.
		TableMenu stored = new TableMenu();
		stored.setId(1);
		stored.setMenuId("pay0001");
		stored.setMenuTitle("あの人の本音");
		stored.setCategoryId(1);
		stored.setInputLayoutType(2);
		stored.setPayPrice(300);
		new DataBaseHelperApp(app).setMenuList(new ArrayList<TableMenu>(List.of(stored)));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network makes the app take its offline path.
		shadowOf(cm).setActiveNetworkInfo(null);
		int deadPort;
		// The socket closes when the try block ends, leaving a free port with no listener, so any
		// request sent there is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			deadPort = s.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(deadPort));
		try {
			ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
			Activity list = AppDriver.follow(main.get());
			assertTrue(list instanceof MenuListView);
			assertTrue(main.get().isFinishing());
			assertTrue(AppDriver.texts(list).containsAll(List.of("あなたの魂", "あの人の本音")));
			assertEquals(2, PreferenceUtils.getInt(app, "daily_person_reset"));
			// no online start has run yet: the first-run setup stays to do
			assertFalse(PreferenceUtils.getBoolean(app, "application_init"));
		} finally {
			AppDriver.server();
		}
	}

	/**
	 * The stored date is compared with the date the info reply carries; only a match skips the
	 * update.
	 */
	@Test
	public void menuUpdateIsAskedOnlyWhenTheStoredDateDiffers() throws Exception {
		AppDriver.server();
		PreferenceUtils.saveInt(app, "tutorial_counter", Integer.MAX_VALUE);
		DataBaseHelperApp db = new DataBaseHelperApp(app);
		TableAppInfo info = new TableAppInfo();
		// A row is inserted once and then updated on each pass.
		db.insertAppInfo(info);
		int menuCalls = calls(MENU);
		// a stored row without a date, and one with another date, both ask to update
		for (String stored : new String[] {null, "2026/11/01 10:00:00"}) {
			info.setMenuLastUpdate(stored);
			db.updateAppInfo(info);
			int n = calls(INFO);
			Robolectric.buildActivity(MainView.class).setup();
			settleAfter(INFO, n);
			assertTrue(stored, AppDriver.next() instanceof MenuUpdateDialogView);
			assertEquals("true", PreferenceUtils.getString(app, "menu_update_new"));
		}
		// the same date goes straight to the list and marks the time
		info.setMenuLastUpdate(CATALOGUE_DATE);
		db.updateAppInfo(info);
		// Reset to "false" so the check below shows that the matching path leaves it so.
		PreferenceUtils.saveString(app, "menu_update_new", "false");
		long before = System.currentTimeMillis();
		int n = calls(INFO);
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
		settleAfter(INFO, n);
		assertTrue(AppDriver.next() instanceof MenuListView);
		assertTrue(main.get().isFinishing());
		// The timestamp is saved as a millisecond string, no earlier than the moment before the
		// start.
		assertTrue(Long.parseLong(PreferenceUtils.getString(app, "menulist_timestamp")) >= before);
		assertEquals("false", PreferenceUtils.getString(app, "menu_update_new"));
		// The menu count is unchanged: no catalogue request on this path.
		assertEquals(menuCalls, calls(MENU));
	}

	@Test
	public void menuUpdateSkipsATagThatNamesNoMenu() throws Exception {
		AppDriver.server();
		PreferenceUtils.saveInt(app, "tutorial_counter", Integer.MAX_VALUE);
		int n = calls(INFO);
		Robolectric.buildActivity(MainView.class).setup();
		settleAfter(INFO, n);
		Activity update = AppDriver.next();
		// Counted after the update dialog opens, so only the request made by its button is
		// awaited.
		int menuCalls = calls(MENU);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settleAfter(MENU, menuCalls);
		DataBaseHelperApp db = new DataBaseHelperApp(app);
		// Empties the menu table so the count below comes from the second, changed catalogue
		// alone.
		db.clearTable("menu");
		// the catalogue again, its tags naming first a key that has no entry
		AppDriver.reply(update, "handlerMenu", stubs.Catalogue.menuJson().replace("\"tags\":\"", "\"tags\":\"gone01/"));
		assertTrue(textsOf(ShadowAlertDialog.getLatestAlertDialog()).contains("メニューの更新が完了しました。"));
		// All twenty menus are still stored and the completion text still shows: the unknown key
		// is skipped instead of failing the update.
		assertEquals(20, db.getMenuList().size());
		assertEquals("false", PreferenceUtils.getString(app, "menu_update_new"));
	}

	@Test
	public void anInfoReplyAfterTheStartIsDestroyedIsDropped() throws Exception {
		AppDriver.server();
		// A bare Activity hosts the manager, so nothing in this screen reacts to the reply on its
		// own.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		APIManager manager = new APIManager(screen, null, screen.getFragmentManager());
		int n = calls(INFO);
		manager.getInfo();
		// Destroys the manager before the reply arrives; the reply must then neither start an
		// activity nor finish the host.
		manager.onDestroy();
		settleAfter(INFO, n);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void menuListOpensWithASavedDailyResultWithoutEntries() throws Exception {
		AppDriver.server();
		// A current timestamp, like the one a matching start saves, so the list opens as it would
		// after MainView.
		PreferenceUtils.saveString(app, "menulist_timestamp", String.valueOf(System.currentTimeMillis()));
		PreferenceUtils.saveInt(app, "daily_person_reset", 0);
		// A saved daily result that has only its control entry and no entries; the list must still
		// open and show its menus.
		PreferenceUtils.saveString(app, "daily_result", "{\"jsondata\":[{\"name\":\"control\",\"error\":\"0\",\"msg\":\"\"}]}");
		int n = calls(INFO);
		Activity list = Robolectric.buildActivity(MenuListView.class).setup().get();
		settleAfter(INFO, n);
		assertFalse(list.isFinishing());
		assertTrue(AppDriver.texts(list).contains("あなたの魂"));
	}

	@Test
	public void menuListGivesFirstRunAndDailyLoginPoints() throws Exception {
		AppDriver.server();
		// Nothing else is stored, so this is the first run and the first-run bonus applies.
		PreferenceUtils.saveString(app, "menulist_timestamp", String.valueOf(System.currentTimeMillis()));
		int n = calls(INFO);
		ActivityController<MenuListView> list = Robolectric.buildActivity(MenuListView.class).setup();
		settleAfter(INFO, n);
		TextView points = (TextView) list.get().findViewById(R.id.txt_point);
		DataBaseHelperPoint pointDb = new DataBaseHelperPoint(app);
		// first run: 100 points, its dialog, the two welcome notices, the unread mark
		assertEquals("100pt", points.getText().toString());
		assertEquals("初回ボーナス", dialogTitle());
		List<String> notices = new ArrayList<String>();
		for (Notice notice : new DataBaseHelperNotice(app).getNoticeList()) {
			notices.add(notice.getTitle());
		}
		assertEquals(List.of("ポイントについて", "インストールありがとうございます。"), notices);
		assertEquals(View.VISIBLE, list.get().findViewById(R.id.img_notice_new).getVisibility());
		// The first run counts as login day 1.
		assertEquals(1, PreferenceUtils.getInt(app, "login_counter"));

		// again the same day: nothing more
		dismissDialogs();
		resume(list);
		assertEquals("100pt", points.getText().toString());
		assertNull(dialogTitle());

		// the next day: 5 points, the counter goes on
		PreferenceUtils.saveLong(app, "login_point_bonus", midnight() - 24 * 3600 * 1000L);
		resume(list);
		assertEquals("105pt", points.getText().toString());
		assertEquals(105, pointDb.getPoint());
		assertEquals("ログインボーナス", dialogTitle());
		assertTrue(dialogMessage().startsWith("ログインボーナスとして5ポイントを獲得しました！"));
		assertEquals(2, PreferenceUtils.getInt(app, "login_counter"));

		// every tenth login day gives 10
		dismissDialogs();
		// Counter 9 makes this the tenth login day: 10 points instead of 5, so 105 + 10 = 115.
		PreferenceUtils.saveInt(app, "login_counter", 9);
		PreferenceUtils.saveLong(app, "login_point_bonus", midnight() - 24 * 3600 * 1000L);
		resume(list);
		assertEquals("115pt", points.getText().toString());
		assertTrue(dialogMessage(), dialogMessage().startsWith("ログインボーナスとして10ポイントを獲得しました！\n\n通算ログイン10日達成！"));
	}

	@Test
	public void gatedMenusAnswerWithTheirDialogAndLinkThenOpen() throws Exception {
		AppDriver.server();
		PreferenceUtils.saveString(app, "menulist_timestamp", String.valueOf(System.currentTimeMillis()));
		// Three menus with categories 100, 200 and 300, all bound to the partner app's id.
		String[] ids = {"gentei01", "review01", "follow01"};
		ArrayList<TableMenu> menus = new ArrayList<TableMenu>();
		for (int i = 0; i < 3; i++) {
			TableMenu menu = new TableMenu();
			menu.setId(i + 1);
			menu.setMenuId(ids[i]);
			menu.setMenuTitle(ids[i]);
			menu.setCategoryId(100 * (i + 1));
			menu.setLayoutCategoryId(2);
			menu.setExclusiveUseAppid("jp.example.partnerapp");
			menus.add(menu);
		}
		new DataBaseHelperApp(app).setMenuList(menus);
		int n = calls(INFO);
		Activity list = Robolectric.buildActivity(MenuListView.class).setup().get();
		settleAfter(INFO, n);
		// Dismisses the first-run bonus dialog so the gate dialogs are the latest ones.
		dismissDialogs();
		// The store-redirect prefix shared by the first two gates' links.
		String store = "http://portal-api.example/api/storeRedirect.html?ua_kind=android&from_appid=jp.ne.telronor.apps.manoli&to_appid=";
		String[][] gates = {{"限定無料メニュー", store + "jp.example.partnerapp&tag=gentei&ver=1"},
				{"☆５でロック解除", store + "jp.ne.telronor.apps.manoli&tag=&ver=1"},
				{"Twitter連動メニュー", "https://mobile.twitter.com/example_account"}};
		android.view.ViewGroup area = (android.view.ViewGroup) list.findViewById(R.id.menu_area_free);
		for (int i = 0; i < 3; i++) {
			// the locked menu (after the shipped free01) asks first; its button opens the link
			View button = area.getChildAt(area.getChildCount() - 3 + i).findViewById(R.id.button_menu);
			button.performClick();
			assertEquals(gates[i][0], dialogTitle());
			// the button opens the link at once, without holding the screen
			long pressed = System.currentTimeMillis();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// One idle of the main looper and a check that under a second has passed: the button
			// hands the link off without blocking.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(System.currentTimeMillis() - pressed < 1000);
			AppDriver.settle();
			assertEquals(gates[i][1], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
			// Installing the partner app lets the first gated menu open on the next tap; the other
			// two open after their thanks dialog.
			if (i == 0) {
				android.content.pm.PackageInfo partner = new android.content.pm.PackageInfo();
				partner.packageName = "jp.example.partnerapp";
				shadowOf(app.getPackageManager()).installPackage(partner);
			} else {
				// the thanks follow about 3 s later
				AppDriver.await(() -> dialogTitle() != null);
				assertEquals("ありがとうございます！", dialogTitle());
				dismissDialogs();
			}
			// then the menu opens
			button.performClick();
			// The second tap opens the menu itself, named by the menu_key extra.
			assertEquals(ids[i], shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("menu_key"));
		}
	}

	/**
	 * Pause then resume runs the screen's info check again; the helper waits for that request and
	 * settles.
	 */
	private static void resume(ActivityController<?> activity) throws InterruptedException {
		int n = calls(INFO);
		activity.pause().resume();
		settleAfter(INFO, n);
	}

	/**
	 * Reads the static stub server kept by AppDriver; the count only grows during a test.
	 */
	private static int calls(String path) {
		return AppDriver.server.received(path).size();
	}

	/**
	 * Settles once the server has had a new call at path: a thread the app has only just started
	 * may not show yet in AppDriver.settle().
	 */
	private static void settleAfter(String path, int before) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds, idling the main looper each round so
		// posted work runs; it stops as soon as the count changes and settles either way.
		for (int i = 0; i < 500 && calls(path) == before; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		AppDriver.settle();
	}

	private static void name(Activity edit, String sei, String mei) {
		((EditText) edit.findViewById(R.id.ee_sei)).setText(sei);
		((EditText) edit.findViewById(R.id.ee_mei)).setText(mei);
	}

	/**
	 * Today's local midnight; saving one day less as the last bonus time makes the next login a
	 * new day.
	 */
	private static long midnight() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * The latest item, e.g. the request a path received last; an empty list throws.
	 */
	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	/** The message of the alert dialog in front, or null when none is showing. */
	private static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null for a dismissed dialog, so a check after a dismiss sees no message.
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	private static String dialogTitle() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	/**
	 * Gathers every TextView's text in the dialog's window, depth first in child order, including
	 * its buttons' labels.
	 */
	private static List<String> textsOf(AlertDialog dialog) {
		List<String> out = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/**
	 * Taps the positive button of the latest dialog only when it is showing; older dialogs are
	 * left as they are.
	 */
	private static void dismissDialogs() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppDriver.settle();
		}
	}
}
