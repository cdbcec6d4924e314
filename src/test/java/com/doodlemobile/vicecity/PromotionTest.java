package com.doodlemobile.vicecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import standin.FeatureServer;

/** MainActivity's loading, promotion and server-time methods as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	static final String FS_GAME = FeatureServer.GAMES[0];
	private FeatureServer server;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		// sentMessages is static, so it is cleared here to keep earlier tests' messages out of
		// unityHides.
		UnityPlayer.sentMessages.clear();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
		server = FeatureServer.start();
	}

	private void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stop() {
		Platform.onDestroy();
		server.stop();
	}

	/**
	 * True if any log line under the tag has exactly this message.
	 */
	public static boolean logged(String tag, String msg) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(msg));
	}

	/** Idles the main looper until done, for at most 5 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 250 rounds with a 20 ms sleep give the 5 s bound; the sleep lets work on other threads
		// progress between idles, and the assertion after the loop fails the test if it never got
		// done.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Each message is read as an array whose index 1 is the method name sent to Unity.
	 */
	private int unityHides() {
		int n = 0;
		for (String[] m : UnityPlayer.sentMessages)
			n += m[1].equals("HideFullScreenSmallFromAndroid") ? 1 : 0;
		return n;
	}

	private static View exitButton() {
		return Resources.fullScreen_small.getWindow().getDecorView().findViewWithTag("exit");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call checks a new start.
	 */
	private String startedUrl() {
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	@Test
	public void fullScreenBecomesReadyShowsTheGameAndAClickOpensItsMarketPage() throws Exception {
		launch();
		waitFor(() -> activity.internalIsFulScreenSmallReady());
		// Once the promotion is ready, the time left reads -1.
		assertEquals(-1, activity.internalGetTimeLeft());
		activity.internalHideFakeLoading();
		idle();
		assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());

		activity.internalShowFullScreenSmall();
		idle();
		assertTrue(activity.internalIsFullScreenSmallShowing());
		ImageView image = Resources.fullScreen_small.findViewById(R.id.dm_fullscreen_image);
		assertEquals(320, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, exitButton().getVisibility());
		image.performClick();
		idle();
		// The expected URL joins the market prefix, the promoted game, DGlobalPrefences.FStail and
		// this app's package name.
		assertEquals("market://details?id=" + FS_GAME + DGlobalPrefences.FStail + activity.getPackageName(),
				startedUrl());
		assertFalse(activity.internalIsFullScreenSmallShowing());
		// The click closes the promotion and tells Unity once.
		assertEquals(1, unityHides());

		// the click is sent with the next start's request, which asks the server again
		assertTrue(server.requests.get(0).contains("clicked=0"));
		// A second activity is started only for its startup request, which should carry the
		// recorded click.
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> server.requests.size() == 2);
		assertTrue(server.requests.get(1).contains("clicked=1"));
	}

	@Test
	public void backAndTheMaskCloseItOnceForUnityAndTheExitFormFinishes() throws Exception {
		launch();
		waitFor(() -> activity.internalIsFulScreenSmallReady());
		activity.internalShowFullScreenExitSmall();
		idle();
		assertEquals(View.VISIBLE, exitButton().getVisibility());
		// true means the activity consumed Back while the exit form was showing.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		assertEquals(1, unityHides());

		activity.internalShowFullScreenSmall();
		idle();
		Resources.fullScreen_small.findViewById(com.doodlemobile.gamecenter.R.id.dm_fullscreen_mask).performClick();
		idle();
		assertFalse(activity.internalIsFullScreenSmallShowing());
		// The mask click closes the plain form and adds a second hide message.
		assertEquals(2, unityHides());

		activity.internalShowFullScreenExitSmall();
		idle();
		exitButton().performClick();
		assertTrue(activity.isFinishing());
		// Finishing through the exit button sends no further hide message, so the count stays at
		// 2.
		assertEquals(2, unityHides());
	}

	@Test
	public void featureViewShowsAtTheRectAndHides() throws Exception {
		launch();
		waitFor(() -> activity.internalIsFulScreenSmallReady());
		activity.internalShowFeatureView();
		idle();
		View image = activity.findViewById(com.doodlemobile.gamecenter.R.id.feature_image);
		// The image's parent is the bar; its layout params carry the position from the rect.
		View bar = (View) image.getParent();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
		assertEquals(Var.FEATURE_VIEW_RECT_BOTTOM_CENTER.top, lp.topMargin);
		assertEquals(Var.FEATURE_VIEW_RECT_BOTTOM_CENTER.width(), lp.width);
		bar.performClick();
		assertEquals("market://details?id=" + FS_GAME + DGlobalPrefences.FVtail + activity.getPackageName(),
				startedUrl());
		activity.internalHideFeatureView();
		idle();
		// Hiding removes the feature image from the hierarchy rather than only making it
		// invisible.
		assertNull(activity.findViewById(com.doodlemobile.gamecenter.R.id.feature_image));
	}

	@Test
	public void moreGamesOpensThePublishersGamesPage() {
		launch();
		activity.internalMoreGames();
		idle();
		assertEquals("http://f2.adserver.example/feature_server/moregames.php", startedUrl());
	}

	@Test
	public void serverTimeComesFromTheServerAndBonusDaysCountFromIt() throws Exception {
		launch();
		long before = System.currentTimeMillis() / 1000;
		waitFor(() -> activity.internalGetServerTime() != 0);
		long time = activity.internalGetServerTime();
		// Server time is in seconds; the lower bound allows one second of slack against the local
		// clock read before launch.
		assertTrue(time >= before - 1 && time <= System.currentTimeMillis() / 1000);

		// Traced: nothing claimed gives 0, a claim on the same day gives -1, one day later it is
		// 1, claiming then records 1 already got, and three more days bring it to 0.
		assertEquals(0, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(-1, activity.internalGetBonusCount());
		// serverTime is a static value in seconds, so 86400 moves it one day without waiting.
		DGlobalPrefences.serverTime += 86400;
		assertEquals(1, activity.internalGetBonusCount());
		activity.internalSetBonusCount();
		assertEquals(1, activity.internalGetBonusAlreadyGet());
		DGlobalPrefences.serverTime += 3 * 86400;
		assertEquals(0, activity.internalGetBonusCount());
	}

	@Test
	public void unreachableServerGivesMinusOneAndNothingCrashes() throws Exception {
		String port = System.getProperty("http.proxyPort");
		server.stop();
		System.setProperty("http.proxyHost", java.net.InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", port);
		try {
			launch();
			waitFor(() -> activity.internalGetServerTime() == -1 && logged("Platform", "full screen game: null"));
			long left = activity.internalGetTimeLeft();
			// With no promotion loaded, time left stays positive and no more than 5000.
			assertTrue(left > 0 && left <= 5000);
			assertEquals(-1, activity.internalGetBonusCount());
			// Each of these must do nothing, and not crash, when nothing was loaded.
			activity.internalShowFullScreenSmall();
			activity.internalShowFeatureView();
			activity.internalMoreGames();
			idle();
			assertFalse(activity.internalIsFulScreenSmallReady());
			assertFalse(activity.internalIsFullScreenSmallShowing());
			assertNull(activity.findViewById(com.doodlemobile.gamecenter.R.id.feature_image));
		} finally {
			// Restarted so the @After has a running server to stop.
			server = FeatureServer.start();
		}
	}
}
