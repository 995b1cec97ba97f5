package com.google.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * Stand-in for the in-app billing helper's inventory: the purchases owned and not yet consumed.
 * The billing stand-in's is empty; a test may make one with purchases.
 */
public class Inventory {
	private final List<Purchase> mPurchases;

	public Inventory(Purchase... purchases) {
		mPurchases = new ArrayList<Purchase>(Arrays.asList(purchases));
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases);
	}
}
