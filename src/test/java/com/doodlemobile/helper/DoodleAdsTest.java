/*
 * Runs DoodleAds and its interstitial, video and banner managers under Robolectric with Unity Ads
 * configs, and checks readiness, show strategies, delays, places and the listener calls that reach
 * the game. Game is the DoodleAdsListener: it hands over whichever configs a test sets and counts
 * what it is told. The minimum show intervals are static, so setUp zeroes both of them to let
 * shows follow each other at once, and tearDown restores 200 along with the FirstFirst strategy.
 * idle advances the main looper's clock and then ends every ad activity started meanwhile as fully
 * watched, so a show is already closed when the same idle returns. shown reads the finished
 * placements from the "DoodleAds" log.
 */
package com.doodlemobile.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.vicecity.VideoAdsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoodleAdsTest {
	/**
	 * This is the game id in every Unity Ads config, and the banner listener gets it back as the
	 * unit id.
	 */
	private static final String GAME = "1234567";

	/** A game using the library: Unity Ads configs, and counts of what it is told. */
	static class Game implements DoodleAdsListener {
		/**
		 * Each Game builds its own set-up activity, and setUp makes a new Game per test, so
		 * started intents never carry over.
		 */
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DAdsConfig[] interstitials, videos;
		BannerConfig[] banners;
		int interstitialLoaded, interstitialClosed;
		/**
		 * Video callbacks are recorded as "event type" strings, in arrival order.
		 */
		List<String> video = new ArrayList<String>();

		public DAdsConfig[] getInterstitialConfigs() { return interstitials; }
		public DAdsConfig[] getVideoAdsConfigs() { return videos; }
		public BannerConfig[] getAdmobBannerConfigs() { return banners; }
		public void onInterstitialAdLoaded() { interstitialLoaded++; }
		public void onInterstitialAdClosed() { interstitialClosed++; }
		public Activity getActivity() { return activity; }
		public void onVideoShowStart(AdsType type) { video.add("start " + type); }
		public void onVideoAdsReady(AdsType type) { video.add("ready " + type); }
		public void onVideoAdsClosed(AdsType type) { video.add("closed " + type); }
		public void onVideoAdsSkipped(AdsType type) { video.add("skipped " + type); }
	}

	private Game game;

	@Before
	public void setUp() {
		// Clearing the log first means shown() sees only this test's finished ads.
		ShadowLog.clear();
		game = new Game();
		InterstitialManager.TIME_MIN_SHOW_INTERVAL = 0;
		VideoAdsManager.TIME_MIN_SHOW_INTERVAL = 0;
	}

	@After
	public void tearDown() {
		DoodleAds.onDestroy();
		DoodleAds.setVideoShowStrategy(DoodleAds.VideoShowStrategy.FirstFirst);
		// Both intervals go back to 200 because they are static and would otherwise stay at 0 for
		// other test classes.
		InterstitialManager.TIME_MIN_SHOW_INTERVAL = 200;
		VideoAdsManager.TIME_MIN_SHOW_INTERVAL = 200;
	}

	/** Lets time pass; the viewer watches each ad shown meanwhile to its end. */
	private void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		Intent shown;
		// The loop keeps ending started ads until none is left, so ads queued back to back during
		// one idle are all watched.
		while ((shown = shadowOf(game.activity).getNextStartedActivity()) != null)
			VideoAdsTest.endAd(shown, true);
	}

	/** Starts the library; past its creation delays, before the ads are fetched. */
	private void create() {
		// Destroying first lets a test call create again and start from an empty library.
		DoodleAds.onDestroy();
		DoodleAds.onCreate(game.activity, game);
		// The 500 ms covers the creation delays only; the tests idle a further 1000 ms before an
		// ad is ready.
		idle(500);
	}

	/** The placements Unity Ads finished showing, in order. */
	private List<String> shown() {
		List<String> placements = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DoodleAds"))
			if (item.msg.contains("onAdFinished callback "))
				placements.add(item.msg.substring(item.msg.indexOf("callback ") + 9));
		return placements;
	}

	@Test
	public void rewardedVideoFirstFirstAndRoundRobin() {
		game.videos = new DAdsConfig[]{new DAdsConfig(AdsType.UnityAds, GAME, "rewardedVideo"),
				new DAdsConfig(AdsType.UnityAds, GAME, "video")};
		create();
		// Nothing is ready right after create; readiness comes only after the further 1000 ms.
		assertFalse(DoodleAds.isVideoAdsReady());
		idle(1000);
		assertTrue(DoodleAds.isVideoAdsReady());
		// One ready call arrives per video config, and both configs are UnityAds.
		assertEquals(Arrays.asList("ready UnityAds", "ready UnityAds"), game.video);

		game.video.clear();
		for (int i = 0; i < 2; i++)
			DoodleAds.showVideoAds();
		// Under FirstFirst, both shows go to the first config, rewardedVideo.
		idle(0);
		DoodleAds.setVideoShowStrategy(DoodleAds.VideoShowStrategy.RoundRobin);
		for (int i = 0; i < 3; i++)
			DoodleAds.showVideoAds();
		idle(0);
		// The five shows give rewardedVideo twice under FirstFirst, then rewardedVideo, video,
		// rewardedVideo under RoundRobin.
		assertEquals(Arrays.asList("rewardedVideo", "rewardedVideo", "rewardedVideo", "video", "rewardedVideo"), shown());
		assertEquals(Arrays.asList("start UnityAds", "closed UnityAds"), game.video.subList(0, 2));
		// Each of the five shows gives a start and a closed entry, with no skipped entry because
		// every ad is watched to the end: 5 × 2 = 10.
		assertEquals(10, game.video.size());
	}

	@Test
	public void interstitialsShowPlainDelayedAndByPlaceOnceReady() {
		game.interstitials = new DAdsConfig[]{
				new DAdsConfig(AdsType.UnityAds, GAME, "video", new String[]{"levelEnd"})};
		create();
		assertFalse(DoodleAds.hasInterstitialAdsReady());
		DoodleAds.showInterstitial();
		idle(0);
		// A show before any ad is ready does nothing, and it is not kept for later either, since
		// the count stays at 0 after loading.
		assertEquals(0, game.interstitialClosed);

		idle(1000);
		assertTrue(DoodleAds.hasInterstitialAdsReady());
		assertEquals(1, game.interstitialLoaded);
		DoodleAds.showInterstitial();
		idle(0);
		assertEquals(1, game.interstitialClosed);

		DoodleAds.showInterstitial(1000);
		idle(900);
		// A show delayed by 1000 ms has not run after 900 ms, and it has run after 200 ms more.
		assertEquals(1, game.interstitialClosed);
		idle(200);
		assertEquals(2, game.interstitialClosed);

		DoodleAds.showInterstitial("menu");
		idle(0);
		// A place the config does not list shows nothing, while "levelEnd" shows the ad.
		assertEquals(2, game.interstitialClosed);
		DoodleAds.showInterstitial("levelEnd");
		idle(0);
		assertEquals(3, game.interstitialClosed);
		// Interstitials never reach the video callbacks.
		assertTrue(game.video.isEmpty());
	}

	@Test
	public void interstitialOnLoadedShowsWhenLoadedUnlessTimedOutOrCancelled() throws Exception {
		game.interstitials = new DAdsConfig[]{new DAdsConfig(AdsType.UnityAds, GAME, "video")};
		create();
		// Waits up to 5000 ms for a load; the ad loads within the next 1000 ms and is shown once
		// it does.
		DoodleAds.showInterstitialOnLoaded(5000);
		idle(0);
		assertEquals(0, game.interstitialClosed);
		idle(1000);
		assertEquals(1, game.interstitialClosed);

		create();
		DoodleAds.showInterstitialOnLoaded(1);
		idle(0);
		// The 20 ms real sleep puts the 1 ms limit well behind before the ad loads, so the load
		// shows nothing.
		Thread.sleep(20);
		idle(1000);
		assertEquals(1, game.interstitialClosed);

		create();
		DoodleAds.showInterstitialOnLoaded(5000);
		idle(0);
		DoodleAds.cancelInterstitialOnLoaded();
		idle(1000);
		assertEquals(1, game.interstitialClosed);
		// The cancel dropped the waiting show. Each of the three creates loaded its ad once, so
		// three loads led to one close.
		assertEquals(3, game.interstitialLoaded);

		// a cancel also drops a delayed show that has not run yet
		DoodleAds.showInterstitialOnLoaded(1000, 5000);
		DoodleAds.cancelInterstitialOnLoaded();
		idle(2000);
		assertEquals(1, game.interstitialClosed);
	}

	@Test
	public void interstitialSlotsLeftEmptyOrNotYetCreatedAreSkipped() {
		create();
		DoodleAds.showAdmobInterstitial(0);
		DoodleAds.showFacebookInterstitial(0);
		// With no configs at all, these index-based shows do nothing and do not throw.
		idle(0);

		// the Admob and Facebook classes are absent, so their slots stay empty
		game.interstitials = new DAdsConfig[]{new DAdsConfig(AdsType.Admob, "admob"),
				new DAdsConfig(AdsType.Facebook, "facebook"),
				new DAdsConfig(AdsType.UnityAds, GAME, "video", new String[]{"levelEnd"})};
		// The manager is built directly, outside DoodleAds, with two empty slots and a Unity slot.
		InterstitialManager interstitials = new InterstitialManager(game);
		assertFalse(interstitials.hasAdsReady());
		interstitials.show("levelEnd");
		// A place show and a destroy on a manager that is not yet ready pass without throwing, and
		// the Unity slot still becomes ready.
		interstitials.destroyInterstitial();
		idle(1500);
		assertTrue(interstitials.hasAdsReady());
		interstitials.showAdmob(0);
		interstitials.showFacebook(0);
		interstitials.show("levelEnd");
		idle(0);
		// Slots 0 and 1 are empty and show nothing, so the single close comes from the "levelEnd"
		// show.
		assertEquals(1, game.interstitialClosed);
	}

	@Test
	public void destroyingBannersSkipsAnEmptySlot() {
		game.banners = new BannerConfig[]{new BannerConfig(AdsType.Admob, "admob"),
				new BannerConfig(AdsType.UnityAds, GAME, "banner")};
		// The Admob slot stays empty, and the Unity slot loads within the idle.
		BannerManager banners = new BannerManager(game);
		idle(1500);
		assertTrue(banners.isBannerLoaded());
		banners.destroyBanner();
		// Destroy steps over the empty slot and leaves no banner loaded.
		assertFalse(banners.isBannerLoaded());
	}

	@Test
	public void bannerShowsWhenLoadedAndHides() {
		game.banners = new BannerConfig[]{new BannerConfig(AdsType.UnityAds, GAME, "banner")};
		create();
		DoodleAds.showBanner(true);
		idle(0);
		assertTrue(DoodleAds.isBannerVisible());
		// The visible flag is set at once, even before anything has loaded.
		assertFalse(DoodleAds.isBannerLoaded());

		idle(1000);
		assertTrue(DoodleAds.isBannerLoaded());
		ViewGroup content = game.activity.findViewById(android.R.id.content);
		// The banner is the last child added to the activity's content view.
		View banner = content.getChildAt(content.getChildCount() - 1);
		assertEquals(View.VISIBLE, banner.getVisibility());

		DoodleAds.showBanner(false);
		idle(0);
		assertFalse(DoodleAds.isBannerVisible());
		// Hiding keeps the view but sets it to GONE.
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void bannerViewLoadedListenerPlacesTheView() {
		game.banners = new BannerConfig[]{new BannerConfig(AdsType.UnityAds, GAME, "banner")};
		final List<Object> loaded = new ArrayList<Object>();
		create();
		// With this listener set, the loaded view is handed over with the game id as its unit id
		// and no parent, leaving its placement to the game.
		DoodleAds.setBannerViewLoadedListener(new BannerViewLoadedListener() {
			public void onBannerViewLoaded(String unitId, View view) {
				loaded.add(unitId);
				loaded.add(view);
			}
		});
		idle(1000);
		assertEquals(GAME, loaded.get(0));
		assertNull(((View) loaded.get(1)).getParent());
		assertTrue(DoodleAds.isBannerLoaded());
	}
}
