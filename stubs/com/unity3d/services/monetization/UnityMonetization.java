/*
 * Stand-in for the Unity Ads SDK's UnityMonetization: initialize with a game id fetches the game's
 * ads, which takes LOAD_MILLIS on the main looper (long enough for a caller that registers its
 * placements shortly after initializing); then each placement of the game (a fixed list standing
 * for the game's dashboard) is ready and the listener hears so for each. Ready placements give
 * content that shows an ad.
 */
package com.unity3d.services.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.HashSet;
import java.util.Set;

public class UnityMonetization {
	public enum PlacementContentState {
	}

	/** How long fetching the game's ads takes, in milliseconds. */
	public static final long LOAD_MILLIS = 1000;
	private static final String[] DASHBOARD = {"rewardedVideo", "video", "banner"};
	private static final Set<String> ready = new HashSet<String>();

	public static void initialize(Activity activity, String gameId, final IUnityMonetizationListener listener, boolean testMode) {
		ready.clear();
		if (gameId == null || gameId.isEmpty())
			return;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				for (String placementId : DASHBOARD) {
					ready.add(placementId);
					listener.onPlacementContentReady(placementId, getPlacementContent(placementId));
				}
			}
		}, LOAD_MILLIS);
	}

	public static boolean isReady(String placementId) {
		return ready.contains(placementId);
	}

	public static PlacementContent getPlacementContent(String placementId) {
		return isReady(placementId) ? new ShowAdPlacementContent(placementId) : null;
	}
}
