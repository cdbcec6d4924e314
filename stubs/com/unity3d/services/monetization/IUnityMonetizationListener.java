/*
 * Stand-in for the Unity Ads SDK's IUnityMonetizationListener: told when a placement's content is
 * ready to show.
 */
package com.unity3d.services.monetization;

import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public interface IUnityMonetizationListener {
	void onPlacementContentReady(String placementId, PlacementContent placementContent);

	void onPlacementContentStateChange(String placementId, PlacementContent placementContent,
			UnityMonetization.PlacementContentState previousState,
			UnityMonetization.PlacementContentState newState);
}
