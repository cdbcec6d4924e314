package com.doodlemobile.vicecity;

import android.app.Activity;
import android.content.Intent;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins MainActivity's billing entry points to Store. Unity hears of a purchase in three
 * messages to "GameManager", each with the sku: BillingStartConsume ("sku@serverId") when a paid
 * purchase waits, so the game can credit it on its server and then call internalComsumedPurchase;
 * BillingSuccess once it is consumed; BillingFailed when a purchase flow ends with nothing bought.
 */
public class PurchaseHelper implements Resources.InAppBillingStartConsumeListener {
	/**
	 * The app's licence key from the Play console, base64. Not shipped, so no purchase passes
	 * IabHelper's signature check.
	 */
	static String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";

	private Activity activity;
	private Store store;
	private Goods[] goods;
	/** The game server the purchases are credited on, as Unity last gave it. */
	private String serverId;
	/** The sku being bought, until its purchase waits for consumption. */
	private String buyingSku;
	/** The purchases waiting for internalComsumedPurchase, by sku, and what Store handed to consume them. */
	private Map<String, Purchase> waiting = new HashMap<String, Purchase>();
	private IabHelper helper;
	private IabHelper.OnConsumeFinishedListener consumeListener;

	public PurchaseHelper(Activity activity) {
		this.activity = activity;
	}

	public void createBilling(String serverId) {
		this.serverId = serverId;
		goods = new Goods[Var.coinSkus.length];
		for (int i = 0; i < goods.length; i++) {
			goods[i] = new Goods(Var.coinSkus[i]) {
				@Override
				public void onPurchaseSuccess(Purchase purchase) {
					UnityPlayer.UnitySendMessage("GameManager", "BillingSuccess", getSku());
				}
			};
		}
		Platform.setInAppBillingStartConsumeListener(this);
		store = new Store(base64EncodedPublicKey, goods);
		store.onCreate(activity);
	}

	public void callBilling(String sku) {
		boolean known = false;
		for (Goods g : goods) {
			if (g.getSku().equals(sku)) {
				known = true;
				buyingSku = sku;
				store.buy(g);
			}
		}
		if (!known)
			UnityPlayer.UnitySendMessage("GameManager", "BillingFailed", sku);
		else if (!store.inAppBillingSupported())
			billingFailed();
	}

	@Override
	public void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
			IabHelper.OnConsumeFinishedListener mConsumeFinishedListener) {
		if (purchase == null)
			return;
		if (purchase.getSku().equals(buyingSku))
			buyingSku = null;
		helper = mHelper;
		consumeListener = mConsumeFinishedListener;
		waiting.put(purchase.getSku(), purchase);
		UnityPlayer.UnitySendMessage("GameManager", "BillingStartConsume",
				purchase.getSku() + "@" + serverId);
	}

	public void comsumedPurchase(String sku) {
		Purchase purchase = waiting.remove(sku);
		if (purchase != null) {
			try {
				helper.consumeAsync(purchase, consumeListener);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	public void queryInventory(String serverId) {
		this.serverId = serverId;
		try {
			store.queryInventory();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/** Any purchase result that brought no purchase to consume ends the buy with nothing bought. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (store == null || !store.onActivityResult(requestCode, resultCode, data))
			return false;
		billingFailed();
		return true;
	}

	public void onDestroy() {
		if (store != null)
			store.onDestroy();
	}

	private void billingFailed() {
		if (buyingSku != null)
			UnityPlayer.UnitySendMessage("GameManager", "BillingFailed", buyingSku);
		buyingSku = null;
	}
}
