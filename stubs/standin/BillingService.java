/*
 * Stand-in for Google Play's in-app billing service and its purchase screen: the Play Store app is
 * not part of this build. It answers unpaid: billing is supported, nothing is owned, and the
 * purchase screen comes back cancelled with nothing bought. Only tests switch it to paid, by
 * setting signingKey to the private key of an RSA pair they make: the screen then makes the
 * purchase, signed with that key (SHA1withRSA), and it stays owned until consumed.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BillingService {
	/** Null (unpaid) unless a test sets it. */
	public static PrivateKey signingKey;
	/** 0 consumes; a test may set another response code for consumePurchase to answer instead. */
	public static int consumeResponse;
	/** Owned purchases by token: {purchase data JSON, signature}. */
	public static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();

	public static int isBillingSupported(String packageName) {
		return 0;
	}

	/** RESPONSE_CODE and BUY_INTENT, the Intent that starts the purchase screen. */
	public static Bundle getBuyIntent(String packageName, String sku, String developerPayload) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", new Intent().setClassName(packageName, PurchaseActivity.class.getName())
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload));
		return bundle;
	}

	/** RESPONSE_CODE, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST of the owned purchases. */
	public static Bundle getPurchases(String packageName) {
		ArrayList<String> data = new ArrayList<String>(), signatures = new ArrayList<String>();
		for (String[] purchase : owned.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	/** 0 when the purchase was owned and is now consumed, 8 (item not owned) otherwise. */
	public static int consumePurchase(String packageName, String purchaseToken) {
		if (consumeResponse != 0)
			return consumeResponse;
		return owned.remove(purchaseToken) != null ? 0 : 8;
	}

	/** The purchase screen: answers at once, with a purchase only when paid. */
	public static class PurchaseActivity extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent().putExtra("RESPONSE_CODE", 1);
			setResult(RESULT_CANCELED, result);
			if (signingKey != null) {
				try {
					String token = UUID.randomUUID().toString();
					String data = new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
							.put("packageName", getPackageName())
							.put("productId", getIntent().getStringExtra("sku"))
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", getIntent().getStringExtra("developerPayload"))
							.put("purchaseToken", token).toString();
					Signature signature = Signature.getInstance("SHA1withRSA");
					signature.initSign(signingKey);
					signature.update(data.getBytes("UTF-8"));
					String signed = Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
					owned.put(token, new String[]{data, signed});
					setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0)
							.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signed));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			finish();
		}
	}
}
