package com.google.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the in-app billing helper. There is no store here, so it answers "unpaid":
 * setup succeeds, the inventory is empty, and every purchase and every consume ends through its
 * listener with a failure result (response 3, billing unavailable). It never throws and never
 * stays silent. Setup and inventory answers are posted to the main looper, so they arrive after
 * the caller's onCreate; purchase and consume answers are given at once, on the caller's thread.
 *
 * A test may make it answer paid: subclass it, override launchPurchaseFlow (deliver
 * new IabResult(0, ...) with a new Purchase(sku, orderId, json)) and consumeAsync (deliver success),
 * and put the instance into the activity's mHelper field after onCreate.
 */
public class IabHelper {
	private static final int BILLING_UNAVAILABLE = 3;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mMainHandler.post(() -> listener.onIabSetupFinished(new IabResult(0, "setup finished")));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		mMainHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(0, "inventory is empty"), new Inventory()));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
		listener.onIabPurchaseFinished(new IabResult(BILLING_UNAVAILABLE, "billing unavailable, not bought: " + sku), null);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
		listener.onConsumeFinished(purchase, new IabResult(BILLING_UNAVAILABLE, "billing unavailable, not consumed"));
	}

	/** No purchase screen is ever started, so no activity result is ours. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void disposeWhenFinished() {
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception {
	}
}
