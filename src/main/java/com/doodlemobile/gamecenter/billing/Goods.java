package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

/**
 * One item the Store sells, named by its SKU. The app says what a bought item gives in
 * onPurchaseSuccess, which Store calls once the purchase of this SKU is consumed.
 */
public abstract class Goods {
	private String sku;

	public Goods(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public abstract void onPurchaseSuccess(Purchase purchase);
}
