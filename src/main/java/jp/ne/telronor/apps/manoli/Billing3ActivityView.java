package jp.ne.telronor.apps.manoli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.util.IabHelper;
import com.google.util.IabResult;
import com.google.util.Inventory;
import com.google.util.Purchase;

import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * Base of the screens that sell through in-app billing (InputView, ResultView,
 * ResultPersonDetailView, MenuListFreeView). A subclass starts the purchase flow in
 * startOnBilling; the outcome comes back through the hooks: falseOnBilling for a failed or
 * cancelled purchase, successOnBilling once the purchase is consumed, and
 * successOnBillingReConsume for a purchase of mMarketItemID that is owned but not yet consumed.
 */
public abstract class Billing3ActivityView extends Activity {
	// 購入アイテムID (全画面共通)
	static String mMarketItemID;

	//課金設定
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBilling();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) mHelper.disposeWhenFinished();
		mHelper = null;
	}

	// 課金関連
	private void setBilling() {
		mHelper = new IabHelper(this, AppConst.PUBLIC_KEY);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Functions.debuglog("Billing3ActivityView", "Problem setting up in-app billing: " + result);
				} else {
					//まだ消費されていない商品があれば通知する
					try {
						mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (Exception e) {
						Functions.debuglog("Billing3ActivityView", "queryInventoryAsync error:" + e.getMessage());
					}
				}
			}
		});
	}

	// 購入済みで消費されていない mMarketItemID の購入は successOnBillingReConsume へ
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			}
			for (Purchase purchase : inventory.getAllPurchases()) {
				if (purchase.getSku().equals(mMarketItemID)) {
					successOnBillingReConsume(purchase);
				}
			}
		}
	};

	// 購入完了: 失敗・キャンセルは falseOnBilling、成功は消費してから successOnBilling
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				falseOnBilling(result);
			} else {
				reConsume(purchase);
			}
		}
	};

	// 消費完了
	IabHelper.OnConsumeFinishedListener mReConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				successOnBilling(purchase);
			} else {
				falseOnBilling(result);
			}
		}
	};

	boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	// 購入済みアイテムの消費
	void reConsume(Purchase purchase) {
		try {
			mHelper.consumeAsync(purchase, mReConsumeFinishedListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Functions.debuglog("Billing3ActivityView", "consumeAsync: another async operation in progress.");
		}
	}

	/**
	 * Records a store purchase in manoli_payment.db the way a point purchase is recorded: the
	 * store order id is the code, both rows have status "0".
	 */
	void saveOnBilling(Context context, Purchase purchase, TableMenu menu, String resultData) {
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String str_date = sdf_date.format(System.currentTimeMillis());
		String mkb_code = "mkb_" + System.currentTimeMillis();
		Payment payment = new Payment();
		payment.setCode(purchase.getOrderId());
		payment.setMkbCode(mkb_code);
		payment.setPayTime(str_date);
		payment.setMenuId(menu.getMenuId());
		payment.setMenuTitle(menu.getMenuTitle());
		payment.setPayPrice(menu.getPayPrice());
		payment.setStatus("0");
		PaymentResult paymentResult = new PaymentResult();
		paymentResult.setCode(purchase.getOrderId());
		paymentResult.setMkbCode(mkb_code);
		paymentResult.setStatus("0");
		paymentResult.setResultData(resultData);
		DataBaseHelperPayment dataBaseHelperPayment = new DataBaseHelperPayment(context);
		dataBaseHelperPayment.insetToDB(payment, paymentResult);
		dataBaseHelperPayment.close();
	}

	// 購入トラッキング (type: "direct" / "preview")
	void trackingOnBilling(Context context, Purchase purchase, TableMenu menu, String type, String request) {
		HashMap<String, String> trackingParams = new HashMap<String, String>();
		trackingParams.put("action", "billing");
		trackingParams.put("menu_id", menu.getMenuId());
		trackingParams.put("type", type);
		trackingParams.put("request", request);
		trackingParams.put("transaction", purchase.getOrderId());
		Functions.tracking(context, trackingParams);
	}

	// 購入開始
	abstract void startOnBilling();

	// 購入成功
	abstract void successOnBilling(Purchase purchase);

	// 購入失敗・キャンセル
	abstract void falseOnBilling(IabResult result);

	// 購入済み・未消費
	abstract void successOnBillingReConsume(Purchase purchase);
}
