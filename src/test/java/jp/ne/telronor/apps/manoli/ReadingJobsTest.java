package jp.ne.telronor.apps.manoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.net.URLDecoder;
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

/**
 * Profiles (InputView's person rows → EditPersonView), a free reading (InputView →
 * GoResultView → ResultView) and the paged result with its setting (ProfileView →
 * ResultPageSettingView), run against the stub API server after a later start's menu sync.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadingJobsTest {

	/** Profiles: the partner's row, then the user's; saving the user turns the partner to the other sex. */
	@Test
	public void profilesAreSavedWithTheOppositeSex() throws Exception {
		tapRow(AppDriver.home(), "特別鑑定・二人の縁");
		ActivityController<InputView> input = open(InputView.class);
		assertEquals("さんとあのひとの縁を占います。", text(input.get(), R.id.ex_menu_lead));

		editPerson(input, 1, "すずき", "はなこ", 0, false);
		assertEquals("m", pref("textFieldSex1")); // the other of the unsaved user's "f"
		editPerson(input, 0, "やまだ", "たろう", 19900515, true);
		assertEquals("m", pref("textFieldSex0"));
		assertEquals("f", pref("textFieldSex1"));
		assertEquals("19900515", pref("textFieldBirthday0"));

		List<String> seen = AppDriver.texts(input.get());
		assertTrue(seen.toString(), seen.containsAll(List.of("やまだ たろう", "男性", "1990年05月15日", "すずき はなこ")));
		assertEquals("たろうさんとはなこさんの縁を占います。", text(input.get(), R.id.ex_menu_lead));
		assertEquals(View.GONE, input.get().findViewById(R.id.button_area2).getVisibility()); // valid input
	}

	/** A free reading: 無料で占う on free01, result.html with the person, the result_free screen. */
	@Test
	public void freeReadingShowsThePersonAndEveryBody() throws Exception {
		tapRow(AppDriver.home(), "あなたの魂");
		ActivityController<InputView> input = open(InputView.class);
		editPerson(input, 0, "やまだ", "たろう", 19900515, true);
		int sent = AppDriver.server().received(RESULT).size();
		tap(input.get(), "無料で占う");
		Activity result = reach(ResultView.class, input.get());

		Map<String, String> request = last(RESULT);
		assertEquals("free01", request.get("menu_id"));
		assertEquals("やまだ", URLDecoder.decode(request.get("surname1"), "UTF-8"));
		assertEquals("19900515", request.get("bymd1"));
		assertEquals("m", request.get("sex1"));

		assertEquals("あなたの魂", text(result, R.id.menu_title));
		assertTrue(text(result, R.id.ex_result_message).startsWith("やまだたろうさんの魂を読み解きました。"));
		assertEquals("やまだ たろう", text(result, R.id.txt_person1_name));
		assertEquals("1990年05月15日 男性", text(result, R.id.txt_person1_profile));
		// soul: 1+9+9+0+0+5+1+5 = 30 → 3
		assertEquals(R.drawable.soul_3_2x, shadowOf(((ImageView) result.findViewById(R.id.img_person1_soul)).getDrawable()).getCreatedFromResId());

		// the bodies, all on one page: 23 (text value), 3 (percent), 25 (date)
		ViewGroup bodies = result.findViewById(R.id.subtitle_area);
		assertEquals(3, bodies.getChildCount());
		assertEquals("たろうさんの魂のかたち", text(bodies.getChildAt(0), R.id.subtitle));
		assertFalse(text(bodies.getChildAt(0), R.id.txt_value).isEmpty());
		assertEquals("たろうさんの今の運気", text(bodies.getChildAt(1), R.id.subtitle));
		assertTrue(text(bodies.getChildAt(1), R.id.value).matches("\\d{2}%"));
		assertEquals("たろうさんに幸運が訪れる日", text(bodies.getChildAt(2), R.id.subtitle));
		assertTrue(text(bodies.getChildAt(2), R.id.value).matches("\\d{4}年\\d{1,2}月\\d{1,2}日頃"));
		assertEquals(View.GONE, result.findViewById(R.id.page_btn_area).getVisibility());
		assertNull(result.findViewById(R.id.text_owari)); // result_free: no "鑑定は以上となります。"

		// closing text with its blurred words, and the bottom banner
		TextView lead = result.findViewById(R.id.text_next_menu_lead);
		assertTrue(lead.isShown());
		assertEquals("次の鑑定では、たろうさんの***が明らかになります。", lead.getText().toString());
		assertEquals(3, ((Spanned) lead.getText()).getSpans(0, lead.length(), ImageSpan.class).length);
		ViewGroup banner = result.findViewById(R.id.banner_bottom);
		assertEquals(1, banner.getChildCount());
		assertNotNull(((ImageView) banner.findViewById(R.id.image_banner)).getDrawable());

		// the type 22 teaser of pay0002; its 続き opens that menu's preview
		ViewGroup teasers = result.findViewById(R.id.preview_area);
		assertTrue(teasers.isShown());
		assertEquals("あなたの運命", text(teasers, R.id.menu_title));
		assertTrue(teasers.findViewById(R.id.layout_free_add_text).isShown());
		assertTrue(text(teasers, R.id.msg).endsWith("......"));
		teasers.findViewById(R.id.button_tuzuki).performClick();
		Activity preview = reach(ResultView.class, result);
		assertEquals(sent + 2, AppDriver.server().received(RESULT).size());
		assertEquals("pay0002", last(RESULT).get("menu_id"));
		assertEquals("あなたの運命", text(preview, R.id.menu_title));
		assertNotNull(preview.findViewById(R.id.button_pay2)); // result_preview
	}

	/** Paging: 2 per page from ResultPageSettingView, then a bought pay0002 reading in pages. */
	@Test
	public void paidReadingIsPagedByTheSetting() throws Exception {
		Activity list = AppDriver.home();
		list.findViewById(R.id.button_senjya).performClick();
		Activity profile = open(ProfileView.class).get();
		tap(profile, "結果の表示件数");
		Activity setting = open(ResultPageSettingView.class).get();
		Spinner spinner = setting.findViewById(R.id.select_count);
		assertEquals(2, spinner.getSelectedItemPosition()); // 3, the first start's value
		spinner.setSelection(1);
		tap(setting, "決定");
		assertTrue(setting.isFinishing());
		assertEquals(2, PreferenceUtils.getInt(setting, "result_page_count"));

		tapRow(list, "あなたの運命");
		ActivityController<InputView> input = open(InputView.class);
		editPerson(input, 0, "やまだ", "たろう", 19900515, true);
		assertEquals("やまだたろうさんの一生の運命を占います。", text(input.get(), R.id.ex_menu_lead));
		input.get().mHelper = new PaidHelper();
		input.get().findViewById(R.id.button_pay).performClick();
		Activity result = reach(ResultView.class, input.get());

		// body1..4 are 28, 23, 26, 24; body5 (type 21) is the teaser, not a page item
		ViewGroup bodies = result.findViewById(R.id.subtitle_area);
		View next = result.findViewById(R.id.btn_next);
		View prev = result.findViewById(R.id.btn_prev);
		assertEquals("1/2", text(result, R.id.txt_page_count));
		assertEquals(2, bodies.getChildCount());
		assertNotNull(bodies.getChildAt(0).findViewById(R.id.menu_category));
		assertNotNull(bodies.getChildAt(1).findViewById(R.id.txt_value));
		assertTrue(next.isShown());
		assertFalse(prev.isShown());
		assertFalse(result.findViewById(R.id.end_area).isShown());

		next.performClick();
		assertEquals("2/2", text(result, R.id.txt_page_count));
		assertEquals(2, bodies.getChildCount());
		assertNotNull(bodies.getChildAt(0).findViewById(R.id.layout_value));
		assertNotNull(bodies.getChildAt(1).findViewById(R.id.img_answer));
		assertFalse(next.isShown());
		assertTrue(prev.isShown());
		assertEquals("鑑定は以上となります。", text(result, R.id.text_owari));
		ViewGroup teasers = result.findViewById(R.id.preview_area);
		assertTrue(teasers.isShown());
		assertEquals("あの人の本音", text(teasers, R.id.menu_title));

		prev.performClick();
		assertEquals("1/2", text(result, R.id.txt_page_count));
		assertNotNull(bodies.getChildAt(0).findViewById(R.id.menu_category));
		assertFalse(teasers.isShown());

		// the teaser's menu needs the partner, who is missing: the user is sent to fix it first
		int sent = AppDriver.server().received(RESULT).size();
		next.performClick();
		teasers.findViewById(R.id.button_tuzuki).performClick();
		Intent fix = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(InputView.class.getName(), fix.getComponent().getClassName());
		assertEquals("pay0001", fix.getStringExtra("menu_key"));
		assertEquals(sent, AppDriver.server().received(RESULT).size());
	}

	/** The name checks' messages, the birthday year bounds, and キャンセル. */
	@Test
	public void nameAndBirthdayChecks() throws Exception {
		AppDriver.server();
		EditPersonView edit = Robolectric.buildActivity(EditPersonView.class,
				new Intent(RuntimeEnvironment.getApplication(), EditPersonView.class).putExtra("editPersonNumber", "0")).setup().get();
		String[][] cases = {
				{"", "", "お名前を入力してください"},
				{"やまだ", "", "お名前を入力してください"},
				{"ヤマダ", "たろう", "お名前はひらがなで入力してください"},
				{"山田", "たろう", "お名前はひらがなで入力してください"},
				{"やまだやまだやまだ", "たろう", "姓の文字数がオーバーしています"},
				{"やまだ", "たろうたろうたろう", "名の文字数がオーバーしています"},
		};
		for (String[] c : cases) {
			((EditText) edit.findViewById(R.id.ee_sei)).setText(c[0]);
			((EditText) edit.findViewById(R.id.ee_mei)).setText(c[1]);
			tap(edit, "決定");
			assertEquals(c[0] + "/" + c[1], c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertFalse(edit.isFinishing());
		}

		int year = Calendar.getInstance().get(Calendar.YEAR);
		pickDate(edit, year + 1, 1, 1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("入力エラー", shadowOf(alert).getTitle().toString());
		assertEquals("1900年～" + year + "年の間で入力してください。", shadowOf(alert).getMessage().toString());
		assertEquals("1975 年1 月1日", text(edit, R.id.eb_birthday));
		pickDate(edit, 1900, 1, 1);
		assertEquals("1900 年1 月1日", text(edit, R.id.eb_birthday));

		// a picker closed with the back key opens again on the next tap
		edit.findViewById(R.id.eb_birthday).performClick();
		android.app.Dialog closed = ShadowDialog.getLatestDialog();
		closed.onBackPressed();
		AppDriver.settle();
		assertFalse(closed.isShowing());
		pickDate(edit, 1985, 3, 7);
		assertTrue(ShadowDialog.getLatestDialog() != closed);
		assertEquals("1985 年3 月7日", text(edit, R.id.eb_birthday));

		tap(edit, "キャンセル");
		assertTrue(edit.isFinishing());
		assertEquals("", pref("textFieldSurname0"));
	}

	/** The free button: price 0 in the free categories (0, 100, 200, 300, 101-110); pay buttons otherwise. */
	@Test
	public void freeButtonRule() throws Exception {
		AppDriver.home();
		String[][] menus = {{"free01", "101"}, {"gentei01", "100"}, {"review01", "200"}, {"follow01", "300"},
				{"bonus111", "111 (200 pt)"}, {"pay0001", "1 (300)"}};
		for (String[] m : menus) {
			Activity input = inputView(m[0]);
			boolean free = !m[1].contains("(");
			assertEquals(m[0] + " category " + m[1], free, input.findViewById(R.id.button_free) != null);
			assertEquals(m[0], !free, input.findViewById(R.id.button_pay) != null);
		}
		// a menu id the list does not hold: the screen closes in onCreate
		assertTrue(Robolectric.buildActivity(InputView.class, menuKey("nosuch")).create().get().isFinishing());

		// two persons, the partner missing: the buttons sit in the "fix input" area, and 無料 only says so
		ActivityController<InputView> input = Robolectric.buildActivity(InputView.class, menuKey("sp0102")).setup();
		editPerson(input, 0, "やまだ", "たろう", 0, true);
		assertEquals(View.GONE, input.get().findViewById(R.id.button_area1).getVisibility());
		int sent = AppDriver.server().received(RESULT).size();
		tap(input.get(), "無料で占う");
		AppDriver.settle();
		assertEquals("あの人の情報に入力の誤りがあります。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(sent, AppDriver.server().received(RESULT).size());
		assertNull(shadowOf(input.get()).getNextStartedActivity());
	}

	/** Page count = ceil((bodies without type 21) / count); page p shows bodies p·c−c+1 … p·c. */
	@Test
	public void pageArithmetic() throws Exception {
		AppDriver.server();
		// pay0003: four bodies; 3 per page → 3 + 1
		Activity r = history("pay0003", 3);
		assertEquals("1/2", text(r, R.id.txt_page_count));
		assertEquals(3, ((ViewGroup) r.findViewById(R.id.subtitle_area)).getChildCount());
		assertFalse(r.findViewById(R.id.end_area).isShown());
		r.findViewById(R.id.btn_next).performClick();
		assertEquals("2/2", text(r, R.id.txt_page_count));
		assertEquals(1, ((ViewGroup) r.findViewById(R.id.subtitle_area)).getChildCount());
		assertTrue(r.findViewById(R.id.end_area).isShown());

		// pay0002: four bodies and a type 21 teaser, which is no page item → 3 + 1
		r = history("pay0002", 3);
		assertEquals("1/2", text(r, R.id.txt_page_count));
		r.findViewById(R.id.btn_next).performClick();
		assertEquals(1, ((ViewGroup) r.findViewById(R.id.subtitle_area)).getChildCount());

		// 4 per page → one page: no paging buttons, the end at once
		r = history("pay0003", 4);
		ViewGroup bodies = r.findViewById(R.id.subtitle_area);
		assertEquals(4, bodies.getChildCount());
		assertFalse(r.findViewById(R.id.page_btn_area).isShown());
		assertTrue(r.findViewById(R.id.end_area).isShown());
		// and the body types 3, 4, 26, 27: percent, yes/no image, month, aura face
		assertTrue(text(bodies.getChildAt(0), R.id.value).matches("\\d{2}%"));
		assertNotNull(bodies.getChildAt(1).findViewById(R.id.image_yesorno).getBackground());
		assertTrue(text(bodies.getChildAt(2), R.id.value).matches("\\d{4}年\\d{1,2}月頃"));
		assertNotNull(((ImageView) bodies.getChildAt(3).findViewById(R.id.img_face)).getDrawable());
	}

	// ---- helpers ----

	private static final String RESULT = "/android/api/result.html";

	/**
	 * Follows the activities the app starts until a new one of this class is in front. The app's
	 * worker threads may start late on a busy machine, so AppDriver.settle() can return before them.
	 */
	private static <T extends Activity> T reach(Class<T> cls, Activity from) throws Exception {
		Activity a = AppDriver.follow(from);
		for (int i = 0; i < 100 && (a == from || !cls.isInstance(a)); i++) {
			Thread.sleep(50);
			a = AppDriver.follow(a);
		}
		assertTrue(cls.getSimpleName() + " expected, in front: " + a, a != from && cls.isInstance(a));
		return cls.cast(a);
	}

	/** The next activity the app started, which must be of this class, opened with its controller. */
	private static <T extends Activity> ActivityController<T> open(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		AppDriver.settle();
		return c;
	}

	private static Intent menuKey(String id) {
		return new Intent(RuntimeEnvironment.getApplication(), InputView.class).putExtra("menu_key", id);
	}

	/** InputView started as a menu list row starts it. */
	private static Activity inputView(String id) {
		Activity a = Robolectric.buildActivity(InputView.class, menuKey(id)).setup().get();
		AppDriver.settle();
		return a;
	}

	/** A bought reading re-read from the history: GoResultView with the history extras, count per page. */
	private static Activity history(String menuId, int count) throws Exception {
		PreferenceUtils.saveInt(RuntimeEnvironment.getApplication(), "result_page_count", count);
		String t = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
		String[] form = {"menu_id", menuId, "ttime", t, "key", UranaiAPI.getAccessKey(t),
				"surname1", "やまだ", "givenname1", "たろう", "bymd1", "19900515", "sex1", "m",
				"surname2", "すずき", "givenname2", "はなこ", "bymd2", "19920202", "sex2", "f"};
		Map<String, String> params = new java.util.HashMap<String, String>();
		for (int i = 0; i < form.length; i += 2) {
			params.put(form[i], form[i + 1]);
		}
		String data = stubs.Readings.result(params);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoResultView.class)
				.putExtra("menu_history_flg", "true").putExtra("menu_key", menuId).putExtra("menu_result_data", data);
		return reach(ResultView.class, Robolectric.buildActivity(GoResultView.class, intent).setup().get());
	}

	/** Edits a person from InputView's row (0 あなた, 1 あの人) and comes back as the user would. */
	private static void editPerson(ActivityController<InputView> input, int row, String sei, String mei, int ymd, boolean male) throws Exception {
		View area = input.get().findViewById(row == 0 ? R.id.input_person1_area : R.id.input_person2_area);
		area.findViewById(R.id.button_edit_person).performClick();
		EditPersonView edit = open(EditPersonView.class).get();
		((EditText) edit.findViewById(R.id.ee_sei)).setText(sei);
		((EditText) edit.findViewById(R.id.ee_mei)).setText(mei);
		if (ymd != 0) {
			pickDate(edit, ymd / 10000, ymd / 100 % 100, ymd % 100);
		}
		if (male) {
			edit.findViewById(R.id.er_m).performClick();
		}
		tap(edit, "決定");
		assertTrue(edit.isFinishing());
		input.pause();
		shadowOf(input.get()).receiveResult(edit.getIntent(), Activity.RESULT_CANCELED, null);
		input.resume();
		AppDriver.settle();
	}

	private static void pickDate(Activity edit, int y, int m, int d) {
		edit.findViewById(R.id.eb_birthday).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(y, m - 1, d);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.settle();
	}

	/** Taps the shown view whose text this is. */
	private static void tap(Activity a, String label) {
		View v = find(a.getWindow().getDecorView(), label);
		assertNotNull(label, v);
		v.performClick();
		AppDriver.settle();
	}

	/** Taps the 占う button of the menu list row with this title. */
	private static void tapRow(Activity list, String title) {
		View v = find(list.getWindow().getDecorView(), title);
		assertNotNull(title, v);
		while (v.findViewById(R.id.button_menu) == null) {
			v = (View) v.getParent();
		}
		v.findViewById(R.id.button_menu).performClick();
	}

	private static View find(View v, String label) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(label)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), label);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String pref(String key) {
		return PreferenceUtils.getString(RuntimeEnvironment.getApplication(), key);
	}

	private static Map<String, String> last(String path) {
		List<Map<String, String>> got = AppDriver.server().received(path);
		return got.get(got.size() - 1);
	}

	/** The store answers "bought" and "consumed". */
	static class PaidHelper extends IabHelper {
		PaidHelper() {
			super(null, null);
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			listener.onIabPurchaseFinished(new IabResult(0, "bought"), new Purchase(sku, "GPA.0000-0001", "{}"));
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			listener.onConsumeFinished(purchase, new IabResult(0, "consumed"));
		}
	}
}
