/*
 * Every operation except startSetup throws IllegalStateException until startSetup has seen billing
 * supported, and dispose makes them throw again. Setup answers its listener before it returns.
 * Inventory queries and consumption are posted to a main-thread handler, so their listeners run
 * only after the calling method has returned, even on the main thread. A purchase is split in two:
 * launchPurchaseFlow keeps the request code and listener, and handleActivityResult matches the
 * returned result against them, verifies the data and tells that listener once.
 */
package com.doodlemobile.gamecenter.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import standin.BillingService;

/**
 * Talks to the billing service for in-app items. A purchase goes through the service's purchase
 * screen, started for a result under the caller's request code; the caller hands that result
 * back through handleActivityResult. Every purchase the service reports, bought or owned, counts
 * only if its signature verifies with the app's base64 public key. Inventory queries and
 * consumption answer later on the main thread.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";
	/**
	 * Used when the purchase screen returns no data Intent; being negative, it cannot clash with
	 * the service's own codes.
	 */
	private static final int IABHELPER_BAD_RESPONSE = -1002;
	private static final int IABHELPER_VERIFICATION_FAILED = -1003;
	/**
	 * Reported when the purchase screen ends without RESULT_OK but gives no error response of its
	 * own.
	 */
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";

	private Context mContext;
	private String mSignatureBase64;
	private boolean mDebugLog = false;
	/**
	 * True only after isBillingSupported answered 0; checkSetupDone tests it before every other
	 * operation.
	 */
	private boolean mSetupDone = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Only the latest purchase flow is remembered: a second launch before the first result
	 * replaces this code and the listener below.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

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

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		// A failed setup leaves mSetupDone false, so startSetup may be called again; the listener
		// is told in either case.
		if (mSetupDone)
			throw new IllegalStateException("IAB helper is already set up.");
		int response = BillingService.isBillingSupported(mContext.getPackageName());
		mSetupDone = response == 0;
		logDebug("Billing supported: " + mSetupDone);
		listener.onIabSetupFinished(new IabResult(response,
				mSetupDone ? "Setup successful." : "Billing not supported."));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		checkSetupDone("queryInventory");
		mHandler.post(new Runnable() {
			public void run() {
				Bundle owned = BillingService.getPurchases(mContext.getPackageName());
				int response = owned.getInt(RESPONSE_CODE);
				Inventory inv = new Inventory();
				if (response == 0) {
					// The two lists are paired by index, so signatures.get(i) is the signature
					// over data.get(i).
					ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
					ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
					for (int i = 0; i < data.size(); i++) {
						// A purchase that fails verification is left out, but the query still
						// succeeds. Inventory keys purchases by SKU, so a later entry with the
						// same SKU replaces an earlier one.
						Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
						if (purchase != null)
							inv.addPurchase(purchase);
					}
				}
				// On a non-zero response the listener still gets an Inventory, but an empty one.
				listener.onQueryInventoryFinished(new IabResult(response,
						response == 0 ? "Inventory refresh successful." : "Error refreshing inventory."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		checkSetupDone("launchPurchaseFlow");
		Bundle buy = BillingService.getBuyIntent(mContext.getPackageName(), sku, payload);
		int response = buy.getInt(RESPONSE_CODE);
		// Nothing is stored on this path, so handleActivityResult ignores any later result with
		// this request code.
		if (response != 0) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
			return;
		}
		logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
		// Stored before the screen starts, so the result can be matched to the flow that asked for
		// it.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		act.startActivityForResult((Intent) buy.getParcelable(BUY_INTENT), requestCode);
	}

	/** True when the result is the purchase screen's; the purchase listener then has the outcome. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False lets the caller handle results that belong to its own requests.
		if (requestCode != mRequestCode || mPurchaseListener == null)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so the same result delivered twice reaches the
		// listener only once.
		mPurchaseListener = null;
		// A missing RESPONSE_CODE extra reads as 0.
		int response = data == null ? IABHELPER_BAD_RESPONSE : data.getIntExtra(RESPONSE_CODE, 0);
		if (resultCode != Activity.RESULT_OK || response != 0) {
			// Example: RESULT_CANCELED with no response extra gives response 0, which becomes 1,
			// user canceled.
			if (response == 0)
				response = BILLING_RESPONSE_RESULT_USER_CANCELED;
			logDebug("Purchase not made, result code " + resultCode + ", response " + response);
			listener.onIabPurchaseFinished(new IabResult(response, "Purchase not made."), null);
			return true;
		}
		// The data and signature come from the same Intent; a null in either one ends in an
		// exception that verifiedPurchase turns into a refusal.
		Purchase purchase = verifiedPurchase(data.getStringExtra(INAPP_PURCHASE_DATA),
				data.getStringExtra(INAPP_DATA_SIGNATURE));
		if (purchase == null)
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
					"Signature verification failed."), null);
		else
			listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		checkSetupDone("consume");
		mHandler.post(new Runnable() {
			public void run() {
				// Runs on the main thread, because the runnable was posted to the main looper.
				int response = BillingService.consumePurchase(mContext.getPackageName(), purchase.getToken());
				listener.onConsumeFinished(purchase, new IabResult(response,
						(response == 0 ? "Successful consume of sku " : "Error consuming sku ") + purchase.getSku()));
			}
		});
	}

	public void dispose() {
		logDebug("Disposing.");
		// Any purchase result arriving after this is ignored, because the purchase listener is
		// cleared.
		mSetupDone = false;
		mPurchaseListener = null;
	}

	private void checkSetupDone(String operation) {
		if (!mSetupDone)
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
	}

	/** The purchase in the data, or null when the data does not parse or its signature fails. */
	private Purchase verifiedPurchase(String data, String signature) {
		try {
			// The key is decoded on every call. A bad key, null data or signature, or a JSON error
			// in the Purchase constructor all land in the catch and give null.
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(data.getBytes("UTF-8"));
			// A signature that does not verify skips the return and falls through to the log line
			// and null, just like an exception does.
			if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
				return new Purchase(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e(TAG, "Purchase refused, its signature or data is not valid: " + data);
		return null;
	}

	private void logDebug(String msg) {
		if (mDebugLog)
			Log.d(TAG, msg);
	}
}
