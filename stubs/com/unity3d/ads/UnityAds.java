/*
 * Stand-in for the Unity Ads SDK's UnityAds class: only the way an ad ended, as reported to an
 * IShowAdListener.
 */
package com.unity3d.ads;

public class UnityAds {
	public enum FinishState {
		SKIPPED, COMPLETED
	}
}
