/*
 * Stand-in for the Unity Ads SDK's IShowAdListener: told when a shown ad starts and how it ends.
 */
package com.unity3d.services.monetization.placementcontent.ads;

import com.unity3d.ads.UnityAds;

public interface IShowAdListener {
	void onAdStarted(String placementId);

	void onAdFinished(String placementId, UnityAds.FinishState finishState);
}
