package com.google.util;

/*
 * Stand-in for the in-app billing helper's purchase: the item (SKU), the store's order id and the
 * purchase data as the store would send it. The billing stand-in makes none; a test may.
 */
public class Purchase {
	private final String mSku;
	private final String mOrderId;
	private final String mOriginalJson;

	public Purchase(String sku, String orderId, String originalJson) {
		mSku = sku;
		mOrderId = orderId;
		mOriginalJson = originalJson;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}
}
