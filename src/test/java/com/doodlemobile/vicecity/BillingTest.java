/*
 * Drives MainActivity's billing entry points end to end against BillingService and checks the
 * "Billing" messages UnityPlayer records for "GameManager". createBilling registers the skus
 * coins100 and coins500 for server s7. For a paid run, it makes an RSA key pair, gives
 * BillingService the private half to sign with and gives PurchaseHelper the base64 public half;
 * otherwise the shipped key stays and no signature verifies. answer builds the purchase screen
 * from the buy intent and passes its result back through the activity, optionally rewriting the
 * signed purchase data first. Each helper idles the main looper so posted billing work finishes
 * before the assertions, and stop restores every static the tests change.
 */
package com.doodlemobile.vicecity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Store;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import standin.BillingService;
import standin.FeatureServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * The shipped key is kept so stop() and the signature test can put it back after a paid run
	 * replaces it.
	 */
	private static final String SHIPPED_KEY = PurchaseHelper.base64EncodedPublicKey;
	private FeatureServer server;
	private MainActivity activity;

	@Before
	public void start() {
		UnityPlayer.sentMessages.clear();
		server = FeatureServer.start();
		// storage granted: the start asks nothing, so only the job's own screens start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		server.stop();
		PurchaseHelper.base64EncodedPublicKey = SHIPPED_KEY;
		BillingService.signingKey = null;
		BillingService.consumeResponse = 0;
		BillingService.owned.clear();
		Platform.setInAppBillingStartConsumeListener(null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Paid: the stand-in signs with a key pair made here, and the app gets its public key. */
	private void createBilling(boolean paid) throws Exception {
		if (paid) {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KeyPair keys = generator.generateKeyPair();
			BillingService.signingKey = keys.getPrivate();
			// NO_WRAP gives a single line of base64 with no line breaks, the form PurchaseHelper's
			// key field holds.
			PurchaseHelper.base64EncodedPublicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
		}
		// '#' separates the two skus, which become PurchaseHelper's Goods, and "s7" is the server
		// id echoed in BillingStartConsume.
		activity.internalCreateBilling("coins100#coins500", "s7");
		idle();
	}

	private Intent buyIntent(String sku) {
		activity.internalBilling(sku);
		idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// null means no purchase screen was started, as with a sku that was never registered.
		return started == null ? null : started.intent;
	}

	/** The purchase screen answers buy; its purchase data, with from replaced by to, goes back through MainActivity. */
	private void answer(Intent buy, String from, String to) {
		// Only create is run, which is enough for the screen to set its result.
		ShadowActivity screen = shadowOf(Robolectric.buildActivity(BillingService.PurchaseActivity.class, buy).create().get());
		Intent result = screen.getResultIntent();
		if (from != null)
			result.putExtra("INAPP_PURCHASE_DATA", result.getStringExtra("INAPP_PURCHASE_DATA").replace(from, to));
		shadowOf(activity).receiveResult(buy, screen.getResultCode(), result);
		idle();
	}

	private void consume(String sku) {
		activity.internalComsumedPurchase(sku);
		idle();
	}

	private void query(String serverId) {
		activity.internalQueryInventory(serverId);
		idle();
	}

	/** A Store as the next start makes it: it remembers whether anything was ever bought. */
	private Store restartedStore() {
		// A Store with the shipped key and no goods reads back only the persisted "ever bought"
		// flag.
		Store store = new Store(SHIPPED_KEY);
		store.onCreate(activity);
		return store;
	}

	private List<String> billingMessages() {
		List<String> sent = new ArrayList<String>();
		for (String[] m : UnityPlayer.sentMessages)
			if (m[1].startsWith("Billing"))
				sent.add(m[0] + "." + m[1] + "(" + m[2] + ")");
		return sent;
	}

	@Test
	public void byDefaultAPurchaseEndsUnpaidAndNothingIsOwned() throws Exception {
		createBilling(false);
		// Unpaid, the result brings nothing to consume, so handleActivityResult ends the buy with
		// BillingFailed(coins100).
		answer(buyIntent("coins100"), null, null);
		query("s7");
		// a sku Unity never registered opens no purchase screen
		assertEquals(null, buyIntent("coins999"));
		assertEquals(asList("GameManager.BillingFailed(coins100)", "GameManager.BillingFailed(coins999)"), billingMessages());
		// The unpaid purchase left nothing owned, and a new Store sees no past purchase.
		assertTrue(BillingService.owned.isEmpty());
		assertFalse(restartedStore().hasPurchased());
	}

	@Test
	public void paidPurchaseWaitsForTheGameThenIsConsumedAndBought() throws Exception {
		createBilling(true);
		answer(buyIntent("coins500"), null, null);
		// A paid purchase waits: Unity only gets sku@server, and no success yet.
		assertEquals(asList("GameManager.BillingStartConsume(coins500@s7)"), billingMessages());
		consume("coins500");
		// Success follows only after the game calls consume, and afterwards the item is no longer
		// owned.
		assertEquals(asList("GameManager.BillingStartConsume(coins500@s7)", "GameManager.BillingSuccess(coins500)"),
				billingMessages());
		assertTrue(BillingService.owned.isEmpty());
		assertTrue(restartedStore().hasPurchased());
	}

	@Test
	public void purchaseWithWrongPayloadOrSignatureIsRefused() throws Exception {
		createBilling(true);
		Intent buy = buyIntent("coins100");
		// The purchase comes back with a different developer payload and is refused.
		buy.putExtra("developerPayload", "other");
		answer(buy, null, null);
		// the cheap item's purchase data rewritten to the dear one after signing
		answer(buyIntent("coins100"), "coins100", "coins500");
		// the shipped placeholder key passes no signature, even the stand-in's own
		PurchaseHelper.base64EncodedPublicKey = SHIPPED_KEY;
		// Billing is created again with the shipped key while BillingService still signs, so even
		// a correctly signed purchase fails.
		createBilling(false);
		answer(buyIntent("coins500"), null, null);
		assertEquals(asList("GameManager.BillingFailed(coins100)", "GameManager.BillingFailed(coins100)",
				"GameManager.BillingFailed(coins500)"), billingMessages());
		// All three refused purchases stay owned, because a refused purchase is never consumed.
		assertEquals(3, BillingService.owned.size());
	}

	@Test
	public void consumeErrorCreditsOnlyOnCode6AndOncePerOrderId() throws Exception {
		createBilling(true);
		answer(buyIntent("coins100"), null, null);
		// With response 5 the consume fails and nothing is credited; the next query offers the
		// same purchase again for s7.
		BillingService.consumeResponse = 5;
		consume("coins100");
		query("s7");
		// With response 6 the consume counts as done and BillingSuccess is sent.
		BillingService.consumeResponse = 6;
		consume("coins100");
		query("s8");
		consume("coins100");
		// The s8 query offers the purchase once more, but consuming it again gives no second
		// success for the same order id.
		assertEquals(asList("GameManager.BillingStartConsume(coins100@s7)", "GameManager.BillingStartConsume(coins100@s7)",
				"GameManager.BillingSuccess(coins100)", "GameManager.BillingStartConsume(coins100@s8)"), billingMessages());
	}
}
