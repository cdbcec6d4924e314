package com.doodlemobile.gamecenter.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by SKU, as IabHelper's inventory query found them.
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** Null when the SKU is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
