/*
 * Shows the stored person details behind a result and, in preview mode, lets the user pay for the
 * full result either through the in-app billing flow or with saved points. onCreate reads the
 * intent extras and hands off to setLayout, which builds the person view and wires the buttons in
 * setCommon. Billing success arrives in successOnBilling, and a point purchase arrives in the
 * confirmation dialog. Both paths end in goResult, which records a point-history row and opens
 * ResultView with the same result data. The mButtonOnFlg field is shared by all pay buttons and
 * blocks a second purchase from starting while one is pending.
 */
package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Purchase;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class ResultPersonDetailView extends Billing3ActivityView
{
	private Context mContext;
	/**
	 * Shared lock for every pay button. It is set on click and cleared by buttonReset, by the
	 * cancel button of the point dialog, or when points run short.
	 */
	private boolean mButtonOnFlg = false;
	private String mResultData;
	private Map<String,String> mPersonJson;
	private Map<String,String> mPersonJson2;
	/**
	 * Always two slots, handed to the layout helpers. Slot 1 is filled only when the PERSON extra
	 * holds exactly two maps.
	 */
	private Map[] mPersonJsonAry;
	private String mInputLayoutType;
	private Object[] mPersonJsonObject;
	/**
	 * Passed to ResultView as a string in goResult, then cleared there, so only the point-dialog
	 * path marks a result as paid with points.
	 */
	private boolean mIsPointPay;
	private String mMenuID;
	/**
	 * Parsed from mResultData in onCreate; successOnBilling reads its "control" entry and that
	 * entry's "request" value for tracking.
	 */
	private Map<String,Map<String,String>> mResultJsonValue;
	private TableMenu mMenu;
	private boolean mPreviewFlg;
	private ProgressDialog progressDialog;
	/**
	 * Holds a purchase given to successOnBillingReConsume; the next pay click calls reConsume on
	 * it instead of launching a new purchase flow.
	 */
	private Purchase mReConsumePurchase = null;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		try{
			// The preview flag decides whether a menu is loaded here and whether setCommon wires
			// any pay buttons at all; outside preview mMenu and mMenuID stay null.
			mPreviewFlg = getIntent().getBooleanExtra("menu_preview_flg",false);
			mInputLayoutType = getIntent().getStringExtra("INPUT_LAYOUT_TYPE");
			mPersonJsonAry = new Map[2];
			// A missing extra, an empty array or a non-map entry throws inside this try, so the
			// catch below shows the alert and finishes before setLayout runs.
			mPersonJsonObject = (Object[]) getIntent().getSerializableExtra("PERSON");
			// With two entries, both maps fill the two slots. With one or more than two, only the
			// first is used and slot 1 stays null.
			if(mPersonJsonObject.length == 2){
				mPersonJson = (Map<String,String>)mPersonJsonObject[0];
				mPersonJson2 = (Map<String,String>)mPersonJsonObject[1];
				mPersonJsonAry[0] = mPersonJson;
				mPersonJsonAry[1] = mPersonJson2;
			}else{
				mPersonJson = (Map<String,String>)mPersonJsonObject[0];
				mPersonJsonAry[0] = mPersonJson;
			}

			// Only in preview is the menu read from the local database. A record without a menu id
			// is treated as missing, so the screen alerts and closes.
			if(mPreviewFlg) {
				mMenuID = getIntent().getStringExtra("menu_key");
				DataBaseHelperApp dataBaseHelperApp = new DataBaseHelperApp(mContext);
				this.mMenu = dataBaseHelperApp.getMenu(mMenuID);
				if (this.mMenu.getMenuId() == null) {
					String error_msg = "鑑定結果を表示できません。\n";
					Functions.alertDialog(this, error_msg, null);
					this.finish();
					return;
				}
				this.mIsPointPay = false;
			}
			// The market item id used by launchPurchaseFlow is the menu key itself.
			mMarketItemID = mMenuID;

			this.mResultData = getIntent().getStringExtra("menu_result_data");
			// Parsing happens before setLayout, so malformed result JSON that throws closes the
			// screen through the catch instead of leaving a half-built view.
			this.mResultJsonValue = UranaiAPI.convertFromJson(mResultData);

		}catch(Exception e){
			String error_msg = "鑑定結果を表示できません。\n";
			Functions.debuglog("ResultView", "Exception:"+e.getMessage());
			Functions.alertDialog(this, error_msg, null);
			this.finish();
			return;
		}
		this.setLayout();
	}

	/**
	 * Hands every activity result to handleActivityResult, which takes purchase results for
	 * request code 10001 from startOnBilling; anything it does not handle is only logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		Functions.debuglog("ResultPersonDetailView", "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// Pass on the activity result to the helper for handling
		if (handleActivityResult(requestCode, resultCode, data)) {
			Functions.debuglog("ResultPersonDetailView", "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Logs a begin-checkout analytics event, then starts the purchase for mMarketItemID with an
	 * empty payload. Analytics errors are swallowed so they cannot stop the purchase.
	 */
	@Override
	void startOnBilling(){
		try {
			FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this.mContext);
			Bundle bundle = new Bundle();
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "manoli_" + this.mMenu.getMenuId());
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "manoli_" + this.mMenu.getMenuTitle());
			bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "manoli_" + this.mMenu.getCategoryId());// mkbアプリのカテゴリ
			bundle.putInt(FirebaseAnalytics.Param.QUANTITY, 1);
			bundle.putInt(FirebaseAnalytics.Param.CHECKOUT_STEP, 1);
			bundle.putString(FirebaseAnalytics.Param.CHECKOUT_OPTION, "preview");
			bundle.putString(FirebaseAnalytics.Param.ITEM_BRAND, "mkb.apps");
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

		}catch(Exception e){
			// Do nothing.
		}

		String payload = "";
		try {
			// If another async billing operation is running, the flow is not started and the
			// button lock is released so the user can tap again.
			mHelper.launchPurchaseFlow((Activity)this.mContext, mMarketItemID, 10001,
					mPurchaseFinishedListener, payload);
		}catch (IabHelper.IabAsyncInProgressException e) {
			Functions.debuglog("ResultView Billing", "Error launching purchase flow. Another async operation in progress.");
			buttonReset();
		}
	}
	/**
	 * Releases the button lock before anything else, so the user can retry after any failure. Only
	 * response -1005 also sends a tracking record with action "cancel" for this menu.
	 */
	@Override
	void falseOnBilling(IabResult result){
		Functions.debuglog("InputView Billing", "falseOnBilling");
		buttonReset();
		if(result.getResponse() == -1005){
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("action","cancel");
			data.put("menu_id",this.mMenuID);
			data.put("type","ichibu");
			Functions.tracking(mContext, data);

		}
	}
	/**
	 * Does not consume anything itself; it only stores the purchase so that the next pay button
	 * click routes it to reConsume.
	 */
	@Override
	void successOnBillingReConsume(Purchase purchase){
		mReConsumePurchase = purchase;
	}

	/**
	 * Runs in a fixed order: save the purchase with the result data, send tracking, then open
	 * ResultView with the order id. The lock is released only after navigation has started.
	 */
	@Override
	void successOnBilling (Purchase purchase){
		progressDialog = ProgressDialog.show(this, "処理中", "しばらくお待ち下さい");

		//購入データ保存
		saveOnBilling(this.mContext, purchase, this.mMenu, this.mResultData);

		//トラッキングデータ保存
		trackingOnBilling(this.mContext, purchase, this.mMenu, "preview", mResultJsonValue.get("control").get("request"));

		goResult(purchase.getOrderId());

		this.buttonReset();

		progressDialog.dismiss();

	}

	/**
	 * Shared end point of the billing and point paths. order_id is either the billing order id or
	 * the 14-digit timestamp code made by a point dialog.
	 */
	void goResult(String order_id) {
		// 鑑定結果ページへ遷移
		String resultKey = String.valueOf(System.currentTimeMillis());

		Intent intent;
		intent = new Intent(getApplicationContext(), ResultView.class);
		// 次の画面に渡す情報を登録する
		intent.putExtra("menu_result_key", resultKey);
		intent.putExtra("menu_key", this.mMenu.getMenuId());
		// Boolean flags travel as the strings "true" or "false", not as boolean extras.
		intent.putExtra("menu_preview_flg", Boolean.toString(false));
		intent.putExtra("menu_result_data", this.mResultData);
		intent.putExtra("billing_order_id", order_id);
		intent.putExtra("tracking_result_prev_flg", "1");
		// pointの履歴処理
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //文字列形式
		String str_date = sdf_date.format(System.currentTimeMillis());

		DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(this.mContext);
		// Inserts a history row with three zero values and the current time. The same time string
		// is passed on as point_created so ResultView can match that row.
		dataBaseHelperPoint.insertPointHistory(0,0,0,str_date);
		intent.putExtra("point_created", str_date);
		intent.putExtra("menu_pay_point_flg", Boolean.toString(this.mIsPointPay));

		// Opened with request code 2. mIsPointPay is cleared afterwards so a later billing
		// purchase is not reported as a point payment.
		startActivityForResult(intent, 2);
		this.mIsPointPay = false;
	}

	void buttonReset(){
		this.mButtonOnFlg = false;
	}

	/**
	 * The content view has to be set before setCommon, because setCommon looks up views in this
	 * layout.
	 */
	private void setLayout() {
		setContentView(R.layout.result_person_detail);
		Functions.debuglog("ResultPersonDetailView", "setLayout");
		this.setCommon();
	}

	@SuppressWarnings("unchecked")
	private void setCommon(){
		LinearLayout personArea = (LinearLayout) findViewById(R.id.person_area);
		// Clearing first means a repeated call does not stack person views.
		personArea.removeAllViews();

		TextView tv = (TextView)findViewById(R.id.header);

		View v = null;
		// Type "2" selects the two-person layout and any other number, such as "1", the
		// single-person one. A null or non-numeric type makes parseInt throw.
		if(Integer.parseInt(mInputLayoutType) == 2){
			v = ResultPersonLayoutUtils.getPerson2DetailLayout(this, mPersonJsonAry, mPreviewFlg);
			tv.setText("あなたとあの人について");
		}else{
			v = ResultPersonLayoutUtils.getPerson1DetailLayout(this, mPersonJsonAry, mPreviewFlg);
			tv.setText("あなたについて");
		}

		if (v != null) {
			personArea.addView(v);
		}

		Button btnBackMenu = (Button) findViewById(R.id.button_back_menu);
		btnBackMenu.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Pay buttons and price labels come from the activity layout, but point buttons are looked
		// up inside v, the person view that was just added.
		if(mPreviewFlg) {
			// プレビュー購入
			Button btn_pay = (Button) findViewById(R.id.button_preview_pay1);
			btn_pay.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					// A tap while the lock is set is ignored, so a double tap cannot start two
					// purchases.
					if (mButtonOnFlg) {
						return;
					}
					mButtonOnFlg = true;

					// A stored purchase is used once and cleared, so the following tap starts a
					// normal billing flow.
					if (mReConsumePurchase != null) {
						Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
						reConsume(mReConsumePurchase);
						mReConsumePurchase = null;
					}else{
					Functions.debuglog("", "onClickPreviewPay startOnBilling");
						startOnBilling();
					}

				}
			});
			// プレビュー購入金額表記
			TextView txt_price = (TextView) findViewById(R.id.text_price1);
			// Every price label shows the same menu price.
			txt_price.setText(Functions.getPriceText(this.mMenu.getPayPrice()));

			Button buttonPayPoint = (Button) v.findViewById(R.id.button_preview_point1);
			buttonPayPoint.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					if (mButtonOnFlg) {
						return;
					}
					Functions.debuglog("InputView", "buttonPointPay onClick");

					mButtonOnFlg = true;

					// ポイントを足りてるかどうか確認
					DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
					// Reads the current point balance each time the button is tapped, so the check
					// uses the latest saved value.
					int point = dataBaseHelperPoint.getPoint();


					// ポイントを確認
					if (point < mMenu.getPayPrice()) {
						new AlertDialog.Builder(mContext)
								.setTitle("ポイントが不足しています")
								.setMessage(getString(R.string.point_not_enough).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--Y--", String.valueOf(point)))
								.setPositiveButton("OK", null)
								.show();
						// The shortage dialog does not block, so the lock is released right away
						// and the user can tap again.
						mButtonOnFlg = false;
					} else {
						new AlertDialog.Builder(mContext)
								.setTitle("購入確認")
								.setMessage(getString(R.string.point_pay).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--menu--", mMenu.getMenuTitle()).replace("--Y--", String.valueOf(point)))
								.setPositiveButton("ポイントで購入", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Set before goResult so the result screen receives
										// menu_pay_point_flg as "true".
										mIsPointPay = true;
										SimpleDateFormat sdf_yyyyMMddHHmmss;
										sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
										// Order code made from the local time with second
										// precision, 14 digits. It links the Payment and the
										// PaymentResult rows and is also passed on as the order
										// id.
										String dmyOrder = sdf_yyyyMMddHHmmss.format(System.currentTimeMillis());

										DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);

										SimpleDateFormat sdf_date;
										String str_date;
										sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //文字列形式
										str_date = sdf_date.format(System.currentTimeMillis());
										String code = String.valueOf(System.currentTimeMillis());
										// A second id taken from the current time in milliseconds
										// with an "mkb_" prefix. It is stored in both rows next to
										// the order code.
										String mkb_code = "mkb_" + code;
										Payment data = new Payment();
										data.setCode(dmyOrder);
										data.setMkbCode(mkb_code);
										data.setPayTime(str_date);
										data.setMenuId(mMenu.getMenuId());
										data.setMenuTitle(mMenu.getMenuTitle());
										data.setPayPrice(mMenu.getPayPrice());
										// Both the payment and its result are stored with status
										// "0".
										data.setStatus("0");
										dataBaseHelperPayment.insertPayment(data);
										PaymentResult result = new PaymentResult();
										result.setCode(dmyOrder);
										result.setMkbCode(mkb_code);
										result.setStatus("0");
										// Saves the full result data with the payment, so the
										// result can be found by the same order code.
										result.setResultData(mResultData);
										dataBaseHelperPayment.insertPaymentResult(result);
										// The helper is closed after both inserts and before
										// navigation.
										dataBaseHelperPayment.close();

										goResult(dmyOrder);
									}
								})
								.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancelling the confirmation only releases the lock;
										// nothing has been written yet.
										mButtonOnFlg = false;
									}
								})
								.show();
					}

				}
			});

			// プレビュー購入
			Button btn_pay2 = (Button) findViewById(R.id.button_preview_pay2);
			// Second pay button, with the same lock and reconsume-or-billing choice as the first.
			btn_pay2.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					if (mButtonOnFlg) {
						return;
					}
					mButtonOnFlg = true;


					if (mReConsumePurchase != null) {
						Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
						reConsume(mReConsumePurchase);
						mReConsumePurchase = null;
					}else{
						Functions.debuglog("", "onClickPreviewPay startOnBilling");
						startOnBilling();
					}

				}
			});
			// プレビュー購入金額表記
			TextView txt_price2 = (TextView) findViewById(R.id.text_price2);
			txt_price2.setText(Functions.getPriceText(this.mMenu.getPayPrice()));

			Button buttonPayPoint2 = (Button) v.findViewById(R.id.button_preview_point2);
			// Second point button, the same shortage check and point purchase as the first, but
			// found as button_preview_point2 inside the person view.
			buttonPayPoint2.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					if (mButtonOnFlg) {
						return;
					}
					Functions.debuglog("InputView", "buttonPointPay onClick");

					mButtonOnFlg = true;

					// ポイントを足りてるかどうか確認
					DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
					int point = dataBaseHelperPoint.getPoint();


					// ポイントを確認
					if (point < mMenu.getPayPrice()) {
						new AlertDialog.Builder(mContext)
								.setTitle("ポイントが不足しています")
								.setMessage(getString(R.string.point_not_enough).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--Y--", String.valueOf(point)))
								.setPositiveButton("OK", null)
								.show();
						mButtonOnFlg = false;
					} else {
						new AlertDialog.Builder(mContext)
								.setTitle("購入確認")
								.setMessage(getString(R.string.point_pay).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--menu--", mMenu.getMenuTitle()).replace("--Y--", String.valueOf(point)))
								.setPositiveButton("ポイントで購入", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mIsPointPay = true;
										SimpleDateFormat sdf_yyyyMMddHHmmss;
										sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
										// Same 14-digit timestamp order code as in the first point
										// button; two purchases within the same second would get
										// the same code.
										String dmyOrder = sdf_yyyyMMddHHmmss.format(System.currentTimeMillis());

										DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);

										SimpleDateFormat sdf_date;
										String str_date;
										sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //文字列形式
										str_date = sdf_date.format(System.currentTimeMillis());
										String code = String.valueOf(System.currentTimeMillis());
										String mkb_code = "mkb_" + code;
										Payment data = new Payment();
										data.setCode(dmyOrder);
										data.setMkbCode(mkb_code);
										data.setPayTime(str_date);
										data.setMenuId(mMenu.getMenuId());
										data.setMenuTitle(mMenu.getMenuTitle());
										data.setPayPrice(mMenu.getPayPrice());
										data.setStatus("0");
										dataBaseHelperPayment.insertPayment(data);
										PaymentResult result = new PaymentResult();
										result.setCode(dmyOrder);
										result.setMkbCode(mkb_code);
										result.setStatus("0");
										result.setResultData(mResultData);
										dataBaseHelperPayment.insertPaymentResult(result);
										dataBaseHelperPayment.close();

										// Ends in goResult, like the other point buttons.
										goResult(dmyOrder);
									}
								})
								.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mButtonOnFlg = false;
									}
								})
								.show();
					}

				}
			});


			Button btn_pay3 = (Button) findViewById(R.id.button_preview_pay3);
			// Third pay button, again the same lock and reconsume-or-billing choice.
			btn_pay3.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					if (mButtonOnFlg) {
						return;
					}
					mButtonOnFlg = true;

					if (mReConsumePurchase != null) {
						Functions.debuglog("", "onClickPreviewPay mReConsumePurchase");
						reConsume(mReConsumePurchase);
						mReConsumePurchase = null;
					}else{
						Functions.debuglog("", "onClickPreviewPay startOnBilling");
						startOnBilling();
					}

				}
			});
			// プレビュー購入金額表記
			TextView txt_price3 = (TextView) findViewById(R.id.text_price3);
			txt_price3.setText(Functions.getPriceText(this.mMenu.getPayPrice()));

			Button buttonPayPoint3 = (Button) v.findViewById(R.id.button_preview_point3);
			// Third point button, the same shortage check and point purchase as the first two.
			buttonPayPoint3.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					if (mButtonOnFlg) {
						return;
					}
					Functions.debuglog("InputView", "buttonPointPay onClick");

					mButtonOnFlg = true;

					// ポイントを足りてるかどうか確認
					DataBaseHelperPoint dataBaseHelperPoint = new DataBaseHelperPoint(mContext);
					int point = dataBaseHelperPoint.getPoint();


					// ポイントを確認
					if (point < mMenu.getPayPrice()) {
						new AlertDialog.Builder(mContext)
								.setTitle("ポイントが不足しています")
								.setMessage(getString(R.string.point_not_enough).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--Y--", String.valueOf(point)))
								.setPositiveButton("OK", null)
								.show();
						mButtonOnFlg = false;
					} else {
						new AlertDialog.Builder(mContext)
								.setTitle("購入確認")
								.setMessage(getString(R.string.point_pay).replace("--X--", String.valueOf(mMenu.getPayPrice())).replace("--menu--", mMenu.getMenuTitle()).replace("--Y--", String.valueOf(point)))
								.setPositiveButton("ポイントで購入", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mIsPointPay = true;
										SimpleDateFormat sdf_yyyyMMddHHmmss;
										sdf_yyyyMMddHHmmss = new SimpleDateFormat("yyyyMMddHHmmss");
										String dmyOrder = sdf_yyyyMMddHHmmss.format(System.currentTimeMillis());

										DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(mContext);

										SimpleDateFormat sdf_date;
										String str_date;
										sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); //文字列形式
										str_date = sdf_date.format(System.currentTimeMillis());
										String code = String.valueOf(System.currentTimeMillis());
										String mkb_code = "mkb_" + code;
										Payment data = new Payment();
										data.setCode(dmyOrder);
										data.setMkbCode(mkb_code);
										data.setPayTime(str_date);
										data.setMenuId(mMenu.getMenuId());
										data.setMenuTitle(mMenu.getMenuTitle());
										data.setPayPrice(mMenu.getPayPrice());
										data.setStatus("0");
										dataBaseHelperPayment.insertPayment(data);
										PaymentResult result = new PaymentResult();
										result.setCode(dmyOrder);
										result.setMkbCode(mkb_code);
										result.setStatus("0");
										result.setResultData(mResultData);
										dataBaseHelperPayment.insertPaymentResult(result);
										dataBaseHelperPayment.close();

										// Opens the result screen with the timestamp order code,
										// just as a billing purchase passes its order id.
										goResult(dmyOrder);
									}
								})
								.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										mButtonOnFlg = false;
									}
								})
								.show();
					}

				}
			});




		}
	}
}
