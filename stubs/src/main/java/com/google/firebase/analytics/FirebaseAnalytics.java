package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/*
 * Stand-in for the analytics library: logEvent writes one log line and sends nothing. Only the
 * event and parameter names the app uses are here (CHECKOUT_STEP and CHECKOUT_OPTION included).
 */
public final class FirebaseAnalytics {
	private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

	private FirebaseAnalytics() {
	}

	public static FirebaseAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public void logEvent(String name, Bundle params) {
		Log.d("Analytics", name + " " + params);
	}

	public static final class Event {
		public static final String APP_OPEN = "app_open";
		public static final String SELECT_CONTENT = "select_content";
		public static final String VIEW_ITEM = "view_item";
		public static final String ADD_TO_CART = "add_to_cart";
		public static final String BEGIN_CHECKOUT = "begin_checkout";
	}

	public static final class Param {
		public static final String CONTENT_TYPE = "content_type";
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_CATEGORY = "item_category";
		public static final String QUANTITY = "quantity";
		public static final String ITEM_BRAND = "item_brand";
		public static final String CHECKOUT_STEP = "checkout_step";
		public static final String CHECKOUT_OPTION = "checkout_option";
	}
}
