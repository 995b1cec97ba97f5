/*
 * Drives the paid-menu flows end to end under Robolectric, through AppDriver and the stub API
 * server, and checks what the user sees together with the payment and point databases and the
 * tracking calls the server received. Most tests start from home(), a returning user with a saved
 * profile past the menu update, and open pay0002 from the menu list; the others build the screen
 * they need from an Intent. Activities keep their own IabHelper, which leaves a store purchase
 * unpaid, unless a test swaps mHelper for PaidHelper. The small helpers at the end read points,
 * dialogs and list rows so each assertion stays one line.
 */
package jp.ne.telronor.apps.manoli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiServer;
import stubs.Readings;

/**
 * Paid readings and the billing base: store purchase (unpaid, and paid with a
 * helper of this test's own), points purchase, purchase history, restoring a result, and the rules
 * they rest on. The paid menu used is pay0002 "あなたの運命" (one person, 500 yen) of the stub catalogue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaidJobsTest {

	/**
	 * Store purchases that never complete must leave no trace: no activity opens, no payment row
	 * exists and the count of billing tracking calls is unchanged, while the point buttons still
	 * answer with a dialog.
	 */
	@Test
	public void storePurchaseEndsUnpaid() throws Exception {
		ApiServer server = AppDriver.server();
		// home() leaves the balance at the 100 first-launch points, which is below the 500 this
		// menu costs.
		InputView input = paidMenu(home());
		// The price label is 価格 plus the price in yen plus 円.
		assertEquals("価格500円", ((TextView) input.findViewById(R.id.text_price2)).getText().toString());

		// お試し: the preview with masked values, teasers, the price and the buy buttons
		input.findViewById(R.id.button_preview).performClick();
		Activity preview = AppDriver.follow(input);
		assertNotNull(preview.findViewById(R.id.button_pay2));
		List<String> texts = AppDriver.texts(preview);
		assertTrue(texts.contains("価格500円"));
		// This is the mask maskValue gives for a year and month value, as previewMasks checks.
		assertTrue(texts.contains("XXXX年XX月頃"));
		assertTrue(texts.stream().anyMatch(t -> t.endsWith("......")));

		// 購入 in the preview: the store answers unpaid, the screen stays and its buttons work again
		long billed = billingTracks(server);
		// The billing tracking count taken just before is compared at the end.
		preview.findViewById(R.id.button_pay2).performClick();
		AppDriver.settle();
		// null means the click started no activity.
		assertNull(AppDriver.next());
		preview.findViewById(R.id.button_point_pay).performClick();
		AlertDialog shortage = dialog();
		// With 100 points the point button opens the shortage dialog rather than the confirmation.
		assertEquals("ポイントが不足しています", title(shortage));

		// 購入 in InputView: the reading is fetched, the store answers unpaid, nothing opens
		int fetched = server.received("/android/api/result.html").size();
		input.findViewById(R.id.button_pay).performClick();
		AppDriver.settle();
		// Exactly one more result.html request: InputView fetches the reading before it starts the
		// store purchase.
		assertEquals(fetched + 1, server.received("/android/api/result.html").size());
		assertNull(AppDriver.next());
		input.findViewById(R.id.button_pay_point).performClick();
		// assertNotSame proves a new dialog opened rather than the earlier one being read again.
		assertNotSame(shortage, dialog());
		assertEquals("ポイントが不足しています", title(dialog()));

		DataBaseHelperPayment payments = new DataBaseHelperPayment(app());
		assertTrue(payments.getPaymentList(0, 1000).isEmpty());
		assertFalse(payments.isPayment("pay0002"));
		// An equal count means no billing tracking call was sent for either unfinished purchase.
		assertEquals(billed, billingTracks(server));
	}

	/**
	 * Walks both point dialogs, the shortage and the confirmation, and checks the payment row, the
	 * balance and that a recreated result screen does not charge again.
	 */
	@Test
	public void pointsPurchaseShowsTheFullReadingAndDeductsOnce() throws Exception {
		AppDriver.server();
		InputView input = paidMenu(home());
		assertEquals(100, points());

		input.findViewById(R.id.button_pay_point).performClick();
		AlertDialog d = dialog();
		assertEquals("ポイントが不足しています", title(d));
		// The message names the price, 500, and the current balance, 100.
		assertEquals("このメニューの購入には500ポイントが必要です。\n現在の保有ポイントは100ポイントです。", message(d));
		press(d, DialogInterface.BUTTON_POSITIVE);

		// updatePoint sets the balance outright; 600 is enough for the 500-point menu.
		new DataBaseHelperPoint(app()).updatePoint(600);
		input.findViewById(R.id.button_pay_point).performClick();
		d = dialog();
		assertEquals("購入確認", title(d));
		assertEquals("「あなたの運命」を500ポイントで購入しますか？\n（現在の保有ポイント：600ポイント）", message(d));
		press(d, DialogInterface.BUTTON_POSITIVE);

		Activity result = AppDriver.follow(input);
		assertTrue(isFullReading(result));
		List<Payment> list = new DataBaseHelperPayment(app()).getPaymentList(0, 1000);
		assertEquals(1, list.size());
		assertEquals("pay0002", list.get(0).getMenuId());
		assertEquals(500, list.get(0).getPayPrice());
		assertTrue(new DataBaseHelperPayment(app()).isPayment("pay0002"));
		// 600 minus 500 is 100: a points purchase earns nothing, unlike the store purchase in
		// paidStorePurchaseIsRecordedAndShown, which ends at 150.
		assertEquals(100, points());

		// The same screen opened again (e.g. recreated) does not deduct a second time.
		Robolectric.buildActivity(ResultView.class, result.getIntent()).setup();
		AppDriver.settle();
		// Building ResultView again with the same Intent leaves the balance at 100.
		assertEquals(100, points());
	}

	/**
	 * Saves three bought readings, then checks the history list, reopening a reading, deleting in
	 * edit mode and leaving edit mode again.
	 */
	@Test
	public void historyReopensAndDeletes() throws Exception {
		AppDriver.server();
		Activity menuList = home();
		DataBaseHelperPayment payments = new DataBaseHelperPayment(app());
		save(payments, "GPA.1", "pay0002", "あなたの運命");
		save(payments, "GPA.2", "pay0003", "結婚の行方");
		// The row with a null code is saved but not listed: three rows go in and the list below
		// shows two.
		save(payments, null, "pay0001", "あの人の本音");

		menuList.findViewById(R.id.button_history).performClick();
		PaymentHistoryView history = (PaymentHistoryView) AppDriver.next();
		ListView list = (ListView) history.findViewById(R.id.payment_listView);
		assertEquals(2, list.getAdapter().getCount());
		// The row saved last comes first.
		assertEquals("結婚の行方", rowText(list, 0, R.id.list_payment_title));
		// The date text ends with "id:" plus the row's code.
		assertTrue(rowText(list, 0, R.id.list_payment_date).endsWith("id:GPA.2"));

		// A tap reopens the reading in the history layout.
		tap(list, 0);
		Activity result = AppDriver.follow(history);
		// The history layout has end_area and neither the pay button nor the first ad area.
		assertNotNull(result.findViewById(R.id.end_area));
		assertNull(result.findViewById(R.id.button_pay2));
		assertNull(result.findViewById(R.id.ad_area_1));
		assertEquals("結婚の行方", ((TextView) result.findViewById(R.id.menu_title)).getText().toString());
		// Reopening a bought reading leaves the balance at 100.
		assertEquals(100, points());

		// 編集, a tap and 削除する delete the row and its result.
		history.findViewById(R.id.edit_button_remove).performClick();
		tap(list, 0);
		AlertDialog d = dialog();
		assertEquals("購入履歴を削除しますか？", title(d));
		press(d, DialogInterface.BUTTON_POSITIVE);
		// The list and the database both drop to one row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(1, payments.getPaymentList(0, 1000).size());
		// The result row of GPA.2 goes too; a null code means getPaymentResult found none.
		assertNull(payments.getPaymentResult("GPA.2").getCode());

		// 完了, then the remaining row opens its own reading.
		history.findViewById(R.id.edit_button_remove).performClick();
		// After the second press of the edit button a tap opens the reading again instead of
		// asking to delete.
		tap(list, 0);
		result = AppDriver.follow(history);
		assertEquals("あなたの運命", ((TextView) result.findViewById(R.id.menu_title)).getText().toString());
		// The reopened screen gets the row's code as billing_order_id.
		assertEquals("GPA.1", result.getIntent().getStringExtra("billing_order_id"));
	}

	/**
	 * Restores a reading through a recovery link: confirm, one recovery request, the done dialog,
	 * the full reading, and the stored payment and result; then the same id again, and an id the
	 * server refuses.
	 */
	@Test
	public void restoreById() throws Exception {
		ApiServer server = AppDriver.server();
		// The stub server computes a reading and keeps it under the request id taken from it.
		String id = requestId(reading("pay0002"));
		// Without home() the menu update is not run; only the profile and the tutorial counter are
		// set.
		returningUser();

		MainView main = open(id);
		AlertDialog d = dialog();
		assertEquals("一つの占い結果を復旧します。 \n復旧された占い結果は購入履歴に保存されます。", message(d));
		press(d, DialogInterface.BUTTON_POSITIVE);
		// The restore sends exactly one request to the recovery path ending in the id.
		assertEquals(1, server.received("/android/api/recovery//" + id).size());
		d = dialog();
		assertEquals("復旧完了", title(d));
		press(d, DialogInterface.BUTTON_POSITIVE);
		Activity result = AppDriver.follow(main);
		assertTrue(isFullReading(result));
		assertEquals("あなたの運命", ((TextView) result.findViewById(R.id.menu_title)).getText().toString());
		DataBaseHelperPayment payments = new DataBaseHelperPayment(app());
		assertEquals("pay0002", payments.getPayment(id).getMenuId());
		// The stored result data is exactly what the stub returns for this id.
		assertEquals(Readings.recovery(id), payments.getPaymentResult(id).getResultData());

		// The same id again: already restored.
		open(id);
		// The second restore of the same id stops at the already-restored message.
		assertEquals("すでに復旧済みです。\n購入履歴からご確認ください。", message(dialog()));

		// An id the server refuses.
		open("r0");
		// The confirmation is pressed first; the failure message follows the refused request.
		press(dialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("復旧ができませんでした。\n指定の鑑定結果は見つかりません。", message(dialog()));
		// A refused id leaves no payment row: getPayment returns one with a null menu ID.
		assertNull(payments.getPayment("r0").getMenuId());
	}

	/** ResultDownloadView (nothing in the app starts it): the key of "a/b/<key>" and a pass key restore the reading. */
	@Test
	public void restoreByDownloadKey() throws Exception {
		ApiServer server = AppDriver.server();
		String id = requestId(reading("pay0002"));
		returningUser();
		// The download key sent is the last path segment, here the request id.
		Intent intent = new Intent(app(), ResultDownloadView.class).putExtra("result_download_key", "manoli/download/" + id);
		Activity download = Robolectric.buildActivity(ResultDownloadView.class, intent).setup().get();
		((TextView) download.findViewById(R.id.text_input)).setText("pass1");
		download.findViewById(R.id.button_dl).performClick();
		AppDriver.settle();
		List<Map<String, String>> sent = server.received("/android/api/recovery/");
		// The last request to the recovery path carries the key and the pass key typed in.
		assertEquals(id, sent.get(sent.size() - 1).get("download_key"));
		assertEquals("pass1", sent.get(sent.size() - 1).get("pass_key"));
		assertEquals("ダウンロードが終了しました。\n\n", ((TextView) download.findViewById(R.id.text_message)).getText().toString());
		DataBaseHelperPayment payments = new DataBaseHelperPayment(app());
		assertEquals("pay0002", payments.getPayment(id).getMenuId());
		assertEquals(Readings.recovery(id), payments.getPaymentResult(id).getResultData());
		// The result button opens the reading that was just stored.
		download.findViewById(R.id.button_result).performClick();
		Activity result = AppDriver.follow(download);
		assertTrue(isFullReading(result));
		assertEquals("あなたの運命", ((TextView) result.findViewById(R.id.menu_title)).getText().toString());

		// The same key again: already downloaded. A key the server does not know: its message.
		Robolectric.buildActivity(ResultDownloadView.class, intent).setup();
		// Opening the screen again with the same key shows the already-downloaded dialog without
		// pressing download.
		assertEquals("既にダウンロードされています。\n（トップ画面の購入履歴をご確認ください）", message(dialog()));
		// The same Intent is reused with an id the stub server does not know.
		intent.putExtra("result_download_key", "manoli/download/r0");
		download = Robolectric.buildActivity(ResultDownloadView.class, intent).setup().get();
		download.findViewById(R.id.button_dl).performClick();
		AppDriver.settle();
		assertEquals("占うことができませんでした。\n指定の鑑定結果は見つかりません。", message(dialog()));
		// The unknown key leaves no payment row.
		assertNull(payments.getPayment("r0").getMenuId());
	}

	/** With a store that answers paid, both store paths record the purchase and show the full reading. */
	@Test
	public void paidStorePurchaseIsRecordedAndShown() throws Exception {
		ApiServer server = AppDriver.server();
		InputView input = paidMenu(home());

		// 購入 in InputView
		input.mHelper = new PaidHelper(input, "GPA.direct");
		// With mHelper swapped for PaidHelper this click completes the purchase and the consume at
		// once, so the result screen follows.
		input.findViewById(R.id.button_pay).performClick();
		Activity result = AppDriver.follow(input);
		assertTrue(isFullReading(result));
		assertEquals("GPA.direct", result.getIntent().getStringExtra("billing_order_id"));
		DataBaseHelperPayment payments = new DataBaseHelperPayment(app());
		assertEquals("pay0002", payments.getPayment("GPA.direct").getMenuId());
		// The stored result data is the same string the result screen was given.
		assertEquals(result.getIntent().getStringExtra("menu_result_data"), payments.getPaymentResult("GPA.direct").getResultData());
		assertTrue(payments.isPayment("pay0002"));
		Map<String, String> tracked = billingTracking(server, "direct");
		// The tracked request string carries the menu as a query parameter.
		assertTrue(tracked.get("request").contains("&menu_id=pay0002&"));
		// 100 plus a tenth of 500 gives 150: a store purchase earns points.
		assertEquals(150, points());

		// 購入 in the preview
		input.findViewById(R.id.button_preview).performClick();
		Activity preview = AppDriver.follow(input);
		((ResultView) preview).mHelper = new PaidHelper(preview, "GPA.preview");
		// The preview path records under its own order id and tracks with type preview.
		preview.findViewById(R.id.button_pay2).performClick();
		result = AppDriver.follow(preview);
		assertTrue(isFullReading(result));
		assertEquals("pay0002", payments.getPayment("GPA.preview").getMenuId());
		assertNotNull(payments.getPaymentResult("GPA.preview").getResultData());
		// The tracked transaction is the store order id, as trackingOnBilling sends it.
		assertEquals("GPA.preview", billingTracking(server, "preview").get("transaction"));
	}

	/** The person detail screen in preview (nothing in the app starts it; started with the extras it reads). */
	@Test
	public void personDetailPreviewSellsUnpaidAndChecksTheBalance() throws Exception {
		AppDriver.server();
		home();
		String reading = reading("pay0002");
		Intent intent = new Intent(app(), ResultPersonDetailView.class);
		// PERSON holds the person1 entry of the reading, wrapped in an Object array.
		intent.putExtra("PERSON", new Object[] {UranaiAPI.convertFromJson(reading).get("person1")});
		intent.putExtra("INPUT_LAYOUT_TYPE", "1");
		intent.putExtra("menu_key", "pay0002");
		intent.putExtra("menu_result_data", reading);
		intent.putExtra("menu_preview_flg", true);
		Activity detail = Robolectric.buildActivity(ResultPersonDetailView.class, intent).setup().get();
		AppDriver.settle();
		List<String> texts = AppDriver.texts(detail);
		assertTrue(texts.contains("あなたについて"));
		assertTrue(texts.contains("価格500円"));

		detail.findViewById(R.id.button_preview_pay1).performClick();
		AppDriver.settle();
		// The store button of the detail screen opens nothing when the store does not complete.
		assertNull(AppDriver.next());
		detail.findViewById(R.id.button_preview_point1).performClick();
		// The point button checks the 100-point balance against 500 and shows the shortage.
		assertEquals("このメニューの購入には500ポイントが必要です。\n現在の保有ポイントは100ポイントです。", message(dialog()));
		assertTrue(new DataBaseHelperPayment(app()).getPaymentList(0, 1000).isEmpty());
	}

	// ---- rules ----

	@Test
	public void balanceCheck() throws Exception {
		// Checks the boundary of the point balance in the preview: 499 is refused, 500 is offered,
		// and cancelling buys nothing.
		AppDriver.server();
		InputView input = paidMenu(home());
		input.findViewById(R.id.button_preview).performClick();
		Activity preview = AppDriver.follow(input);

		// One point short of the 500 price gives the shortage message.
		new DataBaseHelperPoint(app()).updatePoint(499);
		preview.findViewById(R.id.button_point_pay).performClick();
		AlertDialog d = dialog();
		assertEquals("このメニューの購入には500ポイントが必要です。\n現在の保有ポイントは499ポイントです。", message(d));
		press(d, DialogInterface.BUTTON_POSITIVE);

		// Exactly the price is enough: the confirmation dialog opens.
		new DataBaseHelperPoint(app()).updatePoint(500);
		preview.findViewById(R.id.button_point_pay).performClick();
		d = dialog();
		assertEquals("購入確認", title(d));
		// BUTTON_NEGATIVE cancels the confirmation.
		press(d, DialogInterface.BUTTON_NEGATIVE);
		preview.findViewById(R.id.button_point_pay).performClick();
		// The same button opens a fresh confirmation after a cancel.
		assertNotSame(d, dialog());
		assertEquals("購入確認", title(dialog()));
		assertTrue(new DataBaseHelperPayment(app()).getPaymentList(0, 1000).isEmpty());
		// Neither a payment row nor a deduction follows a cancel.
		assertEquals(500, points());
	}

	@Test
	public void earningRules() throws Exception {
		AppDriver.server();
		home();
		assertEquals(100, points());
		assertEquals("初回ボーナス", title(dialog()));

		// Daily login with campaign_1 "4" (x5), and the tenth login (10 x 5).
		String campaign = campaign("4");
		try {
			// 100 plus a 5-point login bonus times 5 gives 125.
			assertEquals(125, pointsAfterLogin(3));
			assertTrue(message(dialog()).startsWith("ログインボーナスとして25ポイントを獲得しました！"));
			// 125 plus 10 times 5 gives 175.
			assertEquals(175, pointsAfterLogin(9));
		} finally {
			// The catalogue is static, so the earlier campaign value is put back for the tests
			// that follow.
			campaign(campaign);
		}

		// A free menu earns 10 once, free01 nothing.
		showReading("free02", reading("free02"));
		// The second free02 reading earns nothing.
		showReading("free02", reading("free02"));
		showReading("free01", reading("free01"));
		// 175 plus 10 once for free02 gives 185.
		assertEquals(185, points());

		// A paid reading earns a tenth of its price (integer division) times campaign_2 ("6": x3).
		showReading("pay0002", reading("pay0002").replace("\"PAY_PRICE\":\"500\"", "\"PAY_PRICE\":\"505\"")
				.replace("\"campaign_2\":\"1\"", "\"campaign_2\":\"6\""));
		// 505 / 10 is 50 by integer division, times 3 is 150, and 185 plus 150 gives 335.
		assertEquals(335, points());
		assertEquals("幸せポイントを150ポイント獲得しました！\n\nただいま有料メニュー購入時のポイント3倍キャンペーン中です！\n\n"
				+ "有料メニューを購入すると価格の10％分、無料メニューを初めて占うと10ポイントがもらえます。", message(dialog()));
	}

	/**
	 * A menu counts as bought only when it has a payment row of status "0" and a result row with
	 * the same code.
	 */
	@Test
	public void isPayment() {
		DataBaseHelperPayment payments = new DataBaseHelperPayment(app());
		assertFalse(payments.isPayment("pay0002"));
		payments.insertPayment(payment("C1", "pay0002", "あなたの運命", "1"));
		payments.insertPaymentResult(result("C1", "{}"));
		// A status "1" payment does not count, even with its result.
		assertFalse(payments.isPayment("pay0002"));
		payments.insertPayment(payment("C2", "pay0002", "あなたの運命", "0"));
		// A status "0" payment without its result does not count yet.
		assertFalse(payments.isPayment("pay0002"));
		payments.insertPaymentResult(result("C2", "{}"));
		assertTrue(payments.isPayment("pay0002"));
		// The check is per menu: pay0001 stays unbought.
		assertFalse(payments.isPayment("pay0001"));
	}

	@Test
	public void previewMasks() {
		assertEquals("YES", ResultLayoutUtils.maskValue("YES"));
		// A plain number becomes XX%.
		assertEquals("XX%", ResultLayoutUtils.maskValue("85"));
		assertEquals("XXXX年XX月XX日頃", ResultLayoutUtils.maskValue("2027/5/3"));
		assertEquals("XXXX年XX月頃", ResultLayoutUtils.maskValue("2027/5"));
		assertEquals("XX月XX日頃", ResultLayoutUtils.maskValue("5/3"));
		assertEquals("XXXX年", ResultLayoutUtils.maskValue("2027"));
		assertEquals("XXXX年XX月頃", ResultLayoutUtils.maskDate25("2027年5月頃"));
		// Other text is replaced by the line about the paid version.
		assertEquals("有料版では、重要な部分が\n明らかになります", ResultLayoutUtils.maskValue("まっすぐな情熱家です"));
		View value = ResultLayoutUtils.getPreviewValueLayout(app(), "思いがけない人があなたの力になってくれます");
		// The layout shows a different one-line text for the same kind of value.
		assertEquals("有料版では、重要事項が明らかになります", ((TextView) value.findViewById(R.id.value)).getText().toString());
		value = ResultLayoutUtils.getPreviewValueLayout(app(), "2027/5/3");
		assertEquals("XXXX年XX月XX日頃", ((TextView) value.findViewById(R.id.value)).getText().toString());
		// A price of 0 shows as 無料.
		assertEquals("無料", Functions.getPriceText(0));
	}

	// ---- helpers ----

	/** A store that answers paid: the purchase succeeds with the given order id and is consumed. */
	static class PaidHelper extends IabHelper {
		/**
		 * Returned as the order id of every purchase this helper makes.
		 */
		private final String mOrderId;

		PaidHelper(Context context, String orderId) {
			super(context, "");
			mOrderId = orderId;
		}

		@Override
		public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
			// Answers at once on the caller's thread with response 0, success, and a purchase of
			// the requested sku.
			listener.onIabPurchaseFinished(new IabResult(0, "bought"), new Purchase(sku, mOrderId, "{}"));
		}

		@Override
		public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
			// Reports the consume as successful at once, so Billing3ActivityView goes on to
			// successOnBilling.
			listener.onConsumeFinished(purchase, new IabResult(0, "consumed"));
		}
	}

	private static void returningUser() {
		// Saves person 0 with a profile and sets tutorial_counter to its highest value so the
		// tutorial is passed.
		AppDriver.saveYou("山田", "花子", "19900515", "f");
		PreferenceUtils.saveInt(app(), "tutorial_counter", Integer.MAX_VALUE);
	}

	/**
	 * A user with a profile opens the app: MainView, the menu update (OK, then OK once done), back
	 * on MainView, then the menu list it leads to.
	 */
	private static Activity home() throws Exception {
		returningUser();
		return AppDriver.home();
	}

	/** Taps pay0002, the first row of the menu list's third paid area. */
	private static InputView paidMenu(Activity menuList) throws Exception {
		((ViewGroup) menuList.findViewById(R.id.menu_area_03)).getChildAt(0).findViewById(R.id.button_menu).performClick();
		// next() builds the activity the tap started, here InputView.
		return (InputView) AppDriver.next();
	}

	/** MainView opened from a link carrying ?id=<id>. */
	private static MainView open(String id) throws Exception {
		// MainView reads the id from the query of this link.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("manoli://recovery?id=" + id));
		MainView main = Robolectric.buildActivity(MainView.class, intent).setup().get();
		AppDriver.settle();
		return main;
	}

	/** The menu list resumed on a new day, after the given number of logins. */
	private static int pointsAfterLogin(int logins) throws Exception {
		// login_counter holds the logins already made, so 9 makes the coming resume the tenth
		// login.
		PreferenceUtils.saveLong(app(), "login_point_bonus", 0L);
		PreferenceUtils.saveInt(app(), "login_counter", logins);
		Robolectric.buildActivity(MenuListView.class).setup();
		AppDriver.settle();
		return points();
	}

	/** Opens a reading the way the app does after a request (GoResultView, then ResultView). */
	private static void showReading(String menuId, String reading) throws Exception {
		Intent intent = new Intent(app(), GoResultView.class);
		intent.putExtra("menu_key", menuId);
		// The flags are passed as the strings "false", not as booleans.
		intent.putExtra("menu_preview_flg", "false");
		intent.putExtra("menu_result_data", reading);
		intent.putExtra("menu_pay_point_flg", "false");
		AppDriver.follow(Robolectric.buildActivity(GoResultView.class, intent).setup().get());
	}

	/** A reading the stub server computed, and now holds under its request id, for a test person. */
	private static String reading(String menuId) {
		// ttime is the current time as yyyyMMddHHmmss, and the access key is derived from it.
		String ttime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		Map<String, String> params = new HashMap<String, String>();
		params.put("ttime", ttime);
		params.put("key", UranaiAPI.getAccessKey(ttime));
		params.put("menu_id", menuId);
		params.put("surname1", "山田");
		params.put("givenname1", "花子");
		params.put("bymd1", "19900515");
		params.put("sex1", "f");
		params.put("surname2", "佐藤");
		params.put("givenname2", "太郎");
		params.put("bymd2", "19880303");
		params.put("sex2", "m");
		return Readings.result(params);
	}

	private static String requestId(String reading) {
		// Keeps the value of "request"; a reading without that field comes back whole, since
		// replaceAll then matches nothing.
		return reading.replaceAll("(?s).*\"request\":\"([^\"]*)\".*", "$1");
	}

	/** Sets the stub server's campaign_1 and gives the one it had. */
	@SuppressWarnings("unchecked")
	private static String campaign(String value) throws Exception {
		Field data = Class.forName("stubs.Catalogue").getDeclaredField("DATA");
		data.setAccessible(true);
		// Map.put returns the earlier value, null if there was none, which the caller passes back
		// to restore it.
		return (String) ((Map<String, Object>) data.get(null)).put("campaign_1", value);
	}

	private static long billingTracks(ApiServer server) {
		// Counts only the tracking calls whose action is billing.
		return server.received("/android/api/tracking.html").stream().filter(p -> "billing".equals(p.get("action"))).count();
	}

	/** The last purchase tracked with this type. */
	private static Map<String, String> billingTracking(ApiServer server, String type) {
		Map<String, String> last = null;
		for (Map<String, String> p : server.received("/android/api/tracking.html")) {
			if ("billing".equals(p.get("action")) && type.equals(p.get("type"))) {
				last = p;
			}
		}
		// Fails the test when no billing call of that type was tracked.
		assertNotNull("no purchase tracked as " + type, last);
		return last;
	}

	/** A bought reading of the menu, as the app records one. */
	private static void save(DataBaseHelperPayment payments, String code, String menuId, String title) {
		// Status "0" plus a result row with the same code, the pair isPayment needs.
		payments.insertPayment(payment(code, menuId, title, "0"));
		payments.insertPaymentResult(result(code, reading(menuId)));
	}

	private static Payment payment(String code, String menuId, String title, String status) {
		Payment payment = new Payment();
		payment.setCode(code);
		// A null code gives the mkb code "mkb_null".
		payment.setMkbCode("mkb_" + code);
		payment.setPayTime("2026/12/01 10:00:00");
		payment.setMenuId(menuId);
		payment.setMenuTitle(title);
		payment.setPayPrice(500);
		payment.setStatus(status);
		return payment;
	}

	private static PaymentResult result(String code, String reading) {
		PaymentResult result = new PaymentResult();
		result.setCode(code);
		result.setMkbCode("mkb_" + code);
		result.setStatus("0");
		result.setResultData(reading);
		return result;
	}

	private static boolean isFullReading(Activity activity) {
		// A full reading is a ResultView that shows the first ad area and no pay button.
		return activity instanceof ResultView && activity.findViewById(R.id.ad_area_1) != null
				&& activity.findViewById(R.id.button_pay2) == null;
	}

	private static void tap(ListView list, int position) throws Exception {
		// getView builds a fresh row, and the position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		AppDriver.settle();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static int points() {
		return new DataBaseHelperPoint(app()).getPoint();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title(AlertDialog d) {
		// String.valueOf turns a missing title into the text "null" rather than throwing.
		return String.valueOf(shadowOf(d).getTitle());
	}

	private static String message(AlertDialog d) {
		return String.valueOf(shadowOf(d).getMessage());
	}

	private static void press(AlertDialog d, int which) throws Exception {
		d.getButton(which).performClick();
		// Settles so whatever the button started has finished before the next assertion.
		AppDriver.settle();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
