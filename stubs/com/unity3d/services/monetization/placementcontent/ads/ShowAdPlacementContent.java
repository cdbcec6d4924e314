/*
 * Stand-in for the Unity Ads SDK's ShowAdPlacementContent: content of type SHOW_AD; showing it plays
 * the ad through to its end, telling the listener it started and then that it completed.
 */
package com.unity3d.services.monetization.placementcontent.ads;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class ShowAdPlacementContent extends PlacementContent {
	public ShowAdPlacementContent(String placementId) {
		super(placementId, "SHOW_AD");
	}

	public void show(Activity activity, IShowAdListener listener) {
		listener.onAdStarted(placementId);
		listener.onAdFinished(placementId, UnityAds.FinishState.COMPLETED);
	}
}
