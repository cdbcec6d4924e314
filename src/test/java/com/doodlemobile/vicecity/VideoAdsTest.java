/*
 * Tests the video ad flow that Unity drives through MainActivity: readiness, showing, ending by
 * Close or Back, and the callbacks sent to Unity's GameManager, plus Flurry events. Time is
 * advanced with idleFor on the main looper, so delayed tasks run without real waiting. Results are
 * read from UnityPlayer.sentMessages and from ShadowLog lines. TIME_MIN_SHOW_INTERVAL is static;
 * it is set to 0 for each test so shows can follow at once, and is set back to 200 after.
 */
package com.doodlemobile.vicecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.doodlemobile.helper.DoodleAds;
import com.doodlemobile.helper.VideoAdsManager;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.FeatureServer;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
	private FeatureServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		UnityPlayer.sentMessages.clear();
		// Logs are cleared so logs() sees only this test's lines.
		ShadowLog.clear();
		server = FeatureServer.start();
		VideoAdsManager.TIME_MIN_SHOW_INTERVAL = 0;
		// storage granted: the start asks nothing, so only the job's own screens start
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		DoodleAds.onDestroy();
		VideoAdsManager.TIME_MIN_SHOW_INTERVAL = 200;
		server.stop();
	}

	/** Opens the ad screen that a show started, then ends it by its Close button or by Back. */
	public static void endAd(Intent shown, boolean watched) {
		// Builds the ad screen from the intent the show started; the content view's first child
		// holds the screen, and its child at index 1 is the Close button.
		ShowAdPlacementContent.AdActivity ad = Robolectric.buildActivity(ShowAdPlacementContent.AdActivity.class, shown)
				.setup().get();
		ViewGroup screen = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
		if (watched)
			screen.getChildAt(1).performClick();
		else
			ad.onBackPressed();
	}

	private void idle(long millis) {
		// idleFor moves the looper's clock forward and runs the tasks that fall due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Entries read "object:argument" for each message with this method name.
	 */
	private List<String> heard(String method) {
		List<String> args = new ArrayList<String>();
		for (String[] m : UnityPlayer.sentMessages)
			if (m[1].equals(method))
				args.add(m[0] + ":" + m[2]);
		return args;
	}

	private List<String> logs(String tag) {
		List<String> msgs = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			msgs.add(item.msg);
		return msgs;
	}

	@Test
	public void videoTurnsReadyShowsClosesAndLogsTheFlurryEventAndASkipIsTold() {
		// Past the creation delay, before the ads are fetched: a show reloads instead.
		idle(500);
		assertFalse(activity.internalIsVideoAdsReady());
		activity.internalShowVideoAds();
		idle(0);
		assertTrue(logs("DoodleAds").toString().contains("load allVideoAds"));
		// A show before ready only reloads, so no ad screen starts.
		assertNull(shadowOf(activity).getNextStartedActivity());

		idle(1000);
		assertTrue(activity.internalIsVideoAdsReady());
		// One second later the ad is ready and Unity hears it once.
		assertEquals(Arrays.asList("GameManager:UnityAds"), heard("VideoAdsReadyCallBack"));

		activity.internalShowVideoAds();
		idle(0);
		// Closing a watched ad sends the closed callback and logs the Flurry event, with no skip.
		endAd(shadowOf(activity).getNextStartedActivity(), true);
		assertEquals(Arrays.asList("GameManager:UnityAds"), heard("VideoAdsClosedCallBack"));
		assertTrue(logs("FlurryAgent").contains("event VideoAds {show=UnityAds}"));
		assertEquals(0, heard("VideoAdsSkipCallBack").size());

		activity.internalShowVideoAds();
		idle(0);
		endAd(shadowOf(activity).getNextStartedActivity(), false);
		// Backing out sends a skip, and the closed callback count stays at 1.
		assertEquals(Arrays.asList("GameManager:UnityAds"), heard("VideoAdsSkipCallBack"));
		assertEquals(1, heard("VideoAdsClosedCallBack").size());
	}

	@Test
	public void flurryEventsAreLoggedInsideTheSession() {
		activity.flurryLogEvent("LevelStart");
		activity.flurryLogEventMap("Shop", "sku", "coins");
		// Stopping the activity ends the Flurry session, so both events are expected between the
		// session start and end lines.
		controller.pause().stop();
		assertEquals(Arrays.asList("session start YOUR_FLURRY_API_KEY", "event LevelStart",
				"event Shop {sku=coins}", "session end"), logs("FlurryAgent"));
	}
}
