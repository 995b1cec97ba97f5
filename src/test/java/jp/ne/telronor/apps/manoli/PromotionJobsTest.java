/*
 * Robolectric tests that drive the app's screens through AppDriver and check three things: what
 * reached the server's recorded request log, which banners, rows and icons were drawn, and which
 * activities were started. Each test counts only its own requests. markServer snapshots the
 * per-path log sizes before each test, and received slices the log from those sizes, so requests
 * from earlier tests are excluded. Helpers find views by their exact visible text, read bitmap
 * widths off image views, and drain the application's started-activity queue. Tests often clear
 * that queue before the step whose launches they count.
 */
package jp.ne.telronor.apps.manoli;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Cross-promotion, sister apps and tracking, run against the stub server; and a
 * failed request still reaching its screen's handler.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PromotionJobsTest {
	/**
	 * Per-path log size taken before the test began; received skips that many entries. Only the
	 * three paths listed in markServer get an entry, and any other path falls back to 0, so
	 * received would return its whole log.
	 */
	private final Map<String, Integer> before = new HashMap<String, Integer>();

	@Before
	public void markServer() {
		// Runs before each test: snapshots the current log size of every path these tests inspect.
		for (String path : List.of("/adv/getAD.html", "/api/leaflets.html", "/android/api/tracking.html")) {
			before.put(path, AppDriver.server().received(path).size());
		}
	}

	/**
	 * Expected prefix of the store redirect. Tests append to_appid, tag and ver=1 to it, the same
	 * form getStoreRedirectUrl builds from a package name and a tag.
	 */
	private static final String STORE = "http://portal-api.example/api/storeRedirect.html?ua_kind=android&from_appid=jp.ne.telronor.apps.manoli";

	@Test
	public void menuListAndResultShowTheServersBannersByTagAndATapOpensTheirLink() throws Exception {
		AppDriver.saveYou("やまだ", "はなこ", "19900315", "f");
		Activity list = AppDriver.home();
		// Bitmap widths tell which image each area received: 320 wide for the top and bottom
		// banner areas, 96 wide for the third icon area.
		assertEquals(320, bannerBitmapWidth(list, R.id.banner_top));
		assertEquals(320, bannerBitmapWidth(list, R.id.banner_bottom));
		assertEquals(96, bannerBitmapWidth(list, R.id.banner_icon_3));
		// Six getAD requests were sent for the home screen, one per tag. Comparing them as a set
		// ignores the order the requests went out in.
		assertEquals(6, tags().size());
		assertEquals(Set.of("1", "2", "200", "201", "202", "203"), Set.copyOf(tags()));
		tapBanner(list, R.id.banner_top);
		// The top banner was fetched with tag "1", so tapping it must open the redirect to app1
		// carrying that tag.
		assertLink("jp.example.app1", "1");

		// a free reading: its result has the bottom banner
		rowOf(list, "あなたの魂", R.id.button_menu).findViewById(R.id.button_menu).performClick();
		Activity input = AppDriver.next();
		input.findViewById(R.id.button_free).performClick();
		Activity result = AppDriver.follow(input);
		assertTrue(result instanceof ResultView);
		// subList(6, size) skips the six home-screen tags, so this asserts that opening the result
		// sent exactly one more getAD request, with tag "4".
		assertEquals(List.of("4"), tags().subList(6, tags().size()));
		assertEquals(320, bannerBitmapWidth(result, R.id.banner_bottom));
		tapBanner(result, R.id.banner_bottom);
		assertLink("jp.example.app2", "4");
	}

	@Test
	public void recommendationsListShowsTheLeafletsSectionsRowsIconsAndBadges() throws Exception {
		Activity list = AppDriver.home();
		list.findViewById(R.id.button_osusume).performClick();
		Activity osusume = AppDriver.next();
		assertTrue(osusume instanceof OsusumeView);
		// Opening the recommendations screen sends exactly one leaflets request in this test.
		assertEquals(1, received("/api/leaflets.html").size());
		List<String> texts = AppDriver.texts(osusume);
		// Texts appear in view-tree order: the title, a section header, then for each row its
		// TEXT1, TEXT2 and the "入手" button. The second section header comes before its single row.
		assertEquals(List.of("おすすめ", "おすすめアプリ", "星の恋占い", "二人の相性を無料で占えます", "入手", "手相診断", "写真で手相を診断", "入手",
				"人気のアプリ", "夢占い辞典", "見た夢の意味がわかる", "入手"), texts);
		// Once the answer is drawn, the progress area is hidden.
		assertEquals(View.GONE, osusume.findViewById(R.id.progressbar_area).getVisibility());

		// LAYOUT 1 a large row, 2 a mini one; NEW 1 and 2 their badges
		View large = rowOf(osusume, "星の恋占い", R.id.button_osususme_app);
		View mini = rowOf(osusume, "手相診断", R.id.button_osususme_app);
		View hot = rowOf(osusume, "夢占い辞典", R.id.button_osususme_app);
		// Large rows carry text1 and mini rows carry mini_text1, which is how the two layouts are
		// told apart.
		assertNotNull(large.findViewById(R.id.text1));
		assertNotNull(mini.findViewById(R.id.mini_text1));
		assertEquals(96, bitmapWidth(large, R.id.app_icon));
		assertEquals(96, bitmapWidth(hot, R.id.app_icon));
		// getCreatedFromResId names the drawable resource the badge was built from, distinguishing
		// the new badge from the hot one.
		assertEquals(R.drawable.uranavi_new_2x, shadowOf(((ImageView) large.findViewById(R.id.image_badge)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.uranavi_hot_2x, shadowOf(((ImageView) hot.findViewById(R.id.image_badge)).getDrawable()).getCreatedFromResId());
		// A row without a NEW value gets no badge drawable at all.
		assertNull(((ImageView) mini.findViewById(R.id.image_badge)).getDrawable());

		mini.findViewById(R.id.button_osususme_app).performClick();
		// Tapping a row's button starts the store redirect for that row's app with the uranavi_app
		// tag; get(0) is the latest start.
		assertEquals(STORE + "&to_appid=jp.example.app2&tag=uranavi_app&ver=1", started().get(0).getDataString());
	}

	/** A leaflet item without a picture address gets no icon; the items after it still get theirs. */
	@Test
	public void recommendationWithoutAPictureLeavesTheNextIconsComing() throws Exception {
		AppDriver.server();
		// offline, the screen asks nothing itself: the server's answer is handed to it as its client would
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity osusume = Robolectric.buildActivity(OsusumeView.class).setup().get();
		// The item with an empty PICTURE comes first, so this checks that the missing icon does
		// not stop the following item's icon from loading.
		JSONArray items = new JSONArray()
				.put(new JSONObject(Map.of("APPID", "jp.example.app1", "PICTURE", "", "TEXT1", "星の恋占い", "TEXT2", "", "NEW", "", "LAYOUT", "2")))
				.put(new JSONObject(Map.of("APPID", "jp.example.app3", "PICTURE", "http://portal-api.example/images/icon_3.png",
						"TEXT1", "夢占い辞典", "TEXT2", "", "NEW", "", "LAYOUT", "2")));
		// The answer mirrors the server's shape: a jsondata array holding a control entry with
		// error "0", then a section whose body is the items array serialized as a string.
		String answer = new JSONObject().put("jsondata", new JSONArray().put(new JSONObject(Map.of("name", "control", "error", "0", "msg", "")))
				.put(new JSONObject().put("name", "おすすめアプリ").put("body", items.toString()))).toString();
		// reply delivers the answer to the screen's handlerJson, as if the screen's own request
		// had returned it.
		AppDriver.reply(osusume, "handlerJson", answer);
		assertNull(((ImageView) rowOf(osusume, "星の恋占い", R.id.button_osususme_app).findViewById(R.id.app_icon)).getDrawable());
		// The second item's icon still arrives, 96 wide.
		assertEquals(96, bitmapWidth(rowOf(osusume, "夢占い辞典", R.id.button_osususme_app), R.id.app_icon));
	}

	@Test
	public void callMenuIdOpensThatMenusInputView() throws Exception {
		AppDriver.home();
		// Clears the launches left by home() so that only the launches from the call_menu_id start
		// are counted.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent call = new Intent(RuntimeEnvironment.getApplication(), MainView.class).putExtra("call_menu_id", "pay0003");
		Robolectric.buildActivity(MainView.class, call).setup();
		AppDriver.settle();
		// InputView comes first; MainView's own start then opens the menu list as well
		List<Intent> started = started();
		// started() lists the latest start first, so the last entry is the earliest launch: the
		// InputView.
		Intent input = started.get(started.size() - 1);
		assertEquals(InputView.class.getName(), input.getComponent().getClassName());
		assertEquals("pay0003", input.getStringExtra("menu_key"));
		// The recorded intent is launched for real, to check that it opens the pay0003 menu
		// instead of finishing.
		Activity screen = Robolectric.buildActivity(InputView.class, input).setup().get();
		AppDriver.settle();
		assertFalse(screen.isFinishing());
		assertTrue(AppDriver.texts(screen).toString(), AppDriver.texts(screen).contains("結婚の行方"));
	}

	@Test
	public void openingAMenuSendsItsTrackingToTheServer() throws Exception {
		Activity list = AppDriver.home();
		rowOf(list, "あの人の本音", R.id.button_menu).findViewById(R.id.button_menu).performClick();
		Activity input = AppDriver.next();
		assertTrue(input instanceof InputView);
		// Exactly one tracking post was sent since the test began, and it was sent when the menu
		// opened.
		assertEquals(1, received("/android/api/tracking.html").size());
		Map<String, String> sent = received("/android/api/tracking.html").get(0);
		assertEquals("input", sent.get("action"));
		assertEquals("pay0001", sent.get("menu_id"));
		assertEquals("menulist", sent.get("prev"));
		// ver, app_id and device_id come from the app's constant, its package and User.device_id,
		// not from the menu.
		assertEquals(AppConst.TRACKING_VERSION, sent.get("ver"));
		assertEquals("jp.ne.telronor.apps.manoli", sent.get("app_id"));
		assertEquals(User.device_id, sent.get("device_id"));
	}

	/** A request that fails still reaches its handler, and the screen says so. */
	@Test
	public void aFailedOrImpossibleRequestShowsTheScreensErrorInsteadOfWaiting() throws Exception {
		Activity list = AppDriver.home();
		int deadPort;
		// Binding to port 0 gets a free loopback port; once the socket is closed, nothing listens
		// on that port.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			deadPort = s.getLocalPort();
		}
		// With http.proxyPort set to the dead port, the leaflets request is expected to fail. The
		// screen must then show error_msg_data and hide its progress area instead of waiting.
		System.setProperty("http.proxyPort", String.valueOf(deadPort));
		try {
			list.findViewById(R.id.button_osusume).performClick();
			Activity osusume = AppDriver.next();
			assertEquals(osusume.getString(R.string.error_msg_data), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertEquals(View.GONE, osusume.findViewById(R.id.progressbar_area).getVisibility());
		} finally {
			// Runs whether or not the asserts above pass, before the offline half of the test.
			AppDriver.server();
		}
		ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the screen shows error_msg_connect, and no leaflets request
		// reaches the server.
		shadowOf(cm).setActiveNetworkInfo(null);
		list.findViewById(R.id.button_osusume).performClick();
		Activity offline = AppDriver.next();
		assertEquals(offline.getString(R.string.error_msg_connect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(received("/api/leaflets.html").isEmpty());
	}

	@Test
	public void newAppPopupComesOncePerWeekWhileTheAppIsNotInstalled() throws Exception {
		AppDriver.home();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// midnight is today at 00:00:00.000 local time, the base the popup schedule is compared
		// against.
		Calendar midnight = Calendar.getInstance();
		midnight.set(Calendar.HOUR_OF_DAY, 0);
		midnight.set(Calendar.MINUTE, 0);
		midnight.set(Calendar.SECOND, 0);
		midnight.set(Calendar.MILLISECOND, 0);
		// the first launch set the wait until tomorrow: no popup that day
		assertTrue(PreferenceUtils.getLong(app, "new_app_push_timestamp") > midnight.getTimeInMillis());

		// Moving the wait back to today's midnight makes the popup due on the next launch.
		PreferenceUtils.saveLong(app, "new_app_push_timestamp", midnight.getTimeInMillis());
		DialogFragment popup = popup();
		assertNotNull(popup);
		assertTrue(popup.getDialog().isShowing());
		assertEquals("新しい恋占いアプリが登場しました", ((TextView) popup.getDialog().findViewById(R.id.txt_message)).getText().toString());
		assertNotNull(((ImageView) popup.getDialog().findViewById(R.id.image_banner)).getDrawable());
		// The popup's banner is requested from getAD with request_app_id set to the app the info
		// names.
		assertEquals("jp.example.app1", received("/adv/getAD.html").stream()
				.filter(p -> p.containsKey("request_app_id")).findFirst().get().get("request_app_id"));
		assertEquals("jp.example.app1", PreferenceUtils.getString(app, "new_app_push_previous_id"));
		// After showing, the next allowed time is today's midnight plus 7 days, for example Monday
		// 00:00 becomes the next Monday 00:00.
		midnight.add(Calendar.DATE, 7);
		assertEquals(midnight.getTimeInMillis(), PreferenceUtils.getLong(app, "new_app_push_timestamp"));

		// Clears earlier launches so the OK button's launches can be read by position.
		shadowOf(app).clearNextStartedActivities();
		popup.getDialog().findViewById(R.id.button_ok).performClick();
		AppDriver.settle();
		// the store redirect for the app and the info's tag, then the menu list
		List<Intent> started = started();
		// Latest first: index 1 is the earlier store redirect with the newapp tag, and index 0 is
		// the menu list started after it.
		assertEquals(STORE + "&to_appid=jp.example.app1&tag=newapp&ver=1", started.get(1).getDataString());
		assertEquals(MenuListView.class.getName(), started.get(0).getComponent().getClassName());

		// the same app within the week: none
		assertNull(popup());
		// another app than the one last offered: at once
		PreferenceUtils.saveString(app, "new_app_push_previous_id", "jp.example.older");
		// Within the week, naming a different previous id is enough to show the popup again.
		assertNotNull(popup());
		// installed: never
		PreferenceUtils.saveLong(app, "new_app_push_timestamp", 0L);
		installLaunchable("jp.example.app1");
		assertNull(popup());
	}

	@Test
	public void newAppWithoutABannerLetsTheStartGoOnToTheMenuList() throws Exception {
		AppDriver.home();
		android.app.Application app = RuntimeEnvironment.getApplication();
		// the info names an app that the server has no banner for: its reply has no image_url
		String info = PreferenceUtils.getString(app, "info_json").replace("\"app_id\":\"jp.example.app1\"", "\"app_id\":\"jp.example.app9\"");
		PreferenceUtils.saveLong(app, "new_app_push_timestamp", 0L);
		Activity start = Robolectric.buildActivity(Activity.class).setup().get();
		// A plain Activity stands as the start screen so that its finishing and its fragments can
		// be inspected directly.
		APIManager manager = new APIManager(start, null, start.getFragmentManager());
		shadowOf(app).clearNextStartedActivities();
		// Hands the info to handlerInfo as if the server had just answered it.
		AppDriver.reply(manager, "handlerInfo", info);
		// Waits until the start screen finishes, which happens asynchronously after the getAD
		// reply.
		AppDriver.await(start::isFinishing);
		assertEquals("jp.example.app9", received("/adv/getAD.html").stream()
				.filter(p -> p.containsKey("request_app_id")).findFirst().get().get("request_app_id"));
		assertNull(start.getFragmentManager().findFragmentByTag("new_app"));
		// the catalogue is current: straight on to the menu list
		assertTrue(start.isFinishing());
		assertEquals(MenuListView.class.getName(), started().get(0).getComponent().getClassName());
	}

	@Test
	public void startAppHandsOnToThisAppAnotherInstalledAppOrTheStore() throws Exception {
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		android.app.Application app = RuntimeEnvironment.getApplication();

		// this app with a menu: its InputView, with the tracking tag of the request code
		Functions.startApp(from, "jp.ne.telronor.apps.manoli", null, "pay0001", "1");
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(InputView.class.getName(), i.getComponent().getClassName());
		assertEquals("pay0001", i.getStringExtra("menu_key"));
		assertEquals("menulist", i.getStringExtra("tracking_prev"));
		Functions.startApp(from, "jp.ne.telronor.apps.manoli", null, "pay0002", "5");
		assertEquals("result", shadowOf(from).getNextStartedActivity().getStringExtra("tracking_prev"));
		// this app without a menu: its start, or nothing for request code 5
		Functions.startApp(from, "jp.ne.telronor.apps.manoli", null, null, "1");
		i = shadowOf(from).getNextStartedActivity();
		assertEquals(MainView.class.getName(), i.getComponent().getClassName());
		// The flags must be exactly NEW_TASK and CLEAR_TOP, with no others set.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags());
		Functions.startApp(from, "jp.ne.telronor.apps.manoli", null, null, "5");
		// Request code 5 with no menu starts nothing.
		assertNull(shadowOf(from).getNextStartedActivity());

		// another app, not installed: its link, else the market
		Functions.startApp(from, "jp.example.app2", "http://portal-api.example/x", null, "6");
		// Launches of other apps are read from the application's queue, not the calling
		// activity's.
		assertEquals("http://portal-api.example/x", shadowOf(app).getNextStartedActivity().getDataString());
		Functions.startApp(from, "jp.example.app2", null, null, "6");
		// With no link given, the fallback is the market details URL for the package.
		assertEquals("market://details?id=jp.example.app2", shadowOf(app).getNextStartedActivity().getDataString());
		// another app, installed: launched with the menu id handed on
		installLaunchable("jp.example.app2");
		// Once the package has a launcher activity, it is launched directly even though a link is
		// given, with the menu id passed as call_menu_id.
		Functions.startApp(from, "jp.example.app2", "http://portal-api.example/x", "m01", "6");
		i = shadowOf(app).getNextStartedActivity();
		assertEquals("jp.example.app2", i.getComponent().getPackageName());
		assertEquals("m01", i.getStringExtra("call_menu_id"));
		// no package, an http link: the browser
		Functions.startApp(from, null, "http://portal-api.example/y", null, "6");
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void storeRedirectUrlNamesBothAppsAndTheTag() {
		assertEquals(STORE + "&to_appid=jp.example.app3&tag=uranavi_app&ver=1", Functions.getStoreRedirectUrl("jp.example.app3", "uranavi_app"));
		// No package, or a value that is a link rather than a package name, yields an empty
		// string.
		assertEquals("", Functions.getStoreRedirectUrl(null, "uranavi_app"));
		assertEquals("", Functions.getStoreRedirectUrl("http://portal-api.example/x", "uranavi_app"));
	}

	/** What the server got on this path during this test. */
	private List<Map<String, String>> received(String path) {
		// Returns a view of the path's full log from the count seen before the test up to its
		// current end.
		List<Map<String, String>> all = AppDriver.server.received(path);
		return all.subList(before.getOrDefault(path, 0), all.size());
	}

	/** Opens the app: the new-app popup, or null when it went on to the menu list instead. */
	private static DialogFragment popup() {
		// Each call builds a fresh MainView. It either shows the new_app popup or finishes toward
		// the menu list, and the assert requires one of the two.
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		AppDriver.settle();
		DialogFragment popup = (DialogFragment) main.getFragmentManager().findFragmentByTag("new_app");
		assertTrue(popup != null || main.isFinishing());
		return popup;
	}

	/** The activities started since the last look, the latest first. */
	private static List<Intent> started() {
		List<Intent> out = new ArrayList<Intent>();
		// Each getNextStartedActivity call consumes one recorded start, so the loop empties the
		// queue.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			out.add(i);
		}
		return out;
	}

	private static void installLaunchable(String packageName) {
		// Registering an activity with a MAIN/LAUNCHER filter makes the package appear installed
		// and launchable to the package manager.
		ComponentName c = new ComponentName(packageName, packageName + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, filter);
	}

	/** The tags asked of getAD in this test. */
	private List<String> tags() {
		List<String> tags = new ArrayList<String>();
		// Tags are collected in the order the getAD requests were recorded.
		for (Map<String, String> p : received("/adv/getAD.html")) {
			tags.add(p.get("tag"));
		}
		return tags;
	}

	/**
	 * The banner area's first child holds the tappable button_banner.
	 */
	private static void tapBanner(Activity a, int area) {
		((ViewGroup) a.findViewById(area)).getChildAt(0).findViewById(R.id.button_banner).performClick();
	}

	/** The browser was opened on the store redirect that getAD gave for the tag. */
	private static void assertLink(String app, String tag) {
		// Consumes the latest started activity, which must be the browser view of the redirect.
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		Uri link = view.getData();
		assertEquals("/api/storeRedirect.html", link.getPath());
		assertEquals(app, link.getQueryParameter("to_appid"));
		assertEquals(tag, link.getQueryParameter("tag"));
	}

	private static int bannerBitmapWidth(Activity a, int area) {
		// The area must be a LinearLayout whose first child holds image_banner; a drawable that is
		// not a BitmapDrawable makes the cast throw.
		return bitmapWidth(((LinearLayout) a.findViewById(area)).getChildAt(0), R.id.image_banner);
	}

	private static int bitmapWidth(View row, int image) {
		return ((BitmapDrawable) ((ImageView) row.findViewById(image)).getDrawable()).getBitmap().getWidth();
	}

	/** The smallest view around the text that holds the given button. */
	private static View rowOf(Activity a, String text, int button) {
		// find searches depth first, so the first matching text in child order wins. If the text
		// is absent, v is null and the loop throws.
		View v = find(a.getWindow().getDecorView(), text);
		while (v.findViewById(button) == null) {
			v = (View) v.getParent();
		}
		return v;
	}

	private static View find(View v, String text) {
		// The match is on the whole text, exactly; a partial text does not match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
