/*
 * Stand-in for the Unity Ads SDK's UnityBanners: loading a banner takes the same time as fetching
 * the game's ads (UnityMonetization.LOAD_MILLIS); then a placement the game has ready gets a plain
 * view through the banner listener, any other placement an error. There is one banner at a time: a
 * new one takes the previous view off the screen, and destroy drops pending loads and does the same.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.services.monetization.UnityMonetization;

public class UnityBanners {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static IUnityBannerListener listener;
	private static View banner;

	public static void setBannerListener(IUnityBannerListener l) {
		listener = l;
	}

	public static void loadBanner(final Activity activity, final String placementId) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (UnityMonetization.isReady(placementId)) {
					remove();
					banner = new View(activity);
					listener.onUnityBannerLoaded(placementId, banner);
				} else
					listener.onUnityBannerError("no banner ready for placement " + placementId);
			}
		}, UnityMonetization.LOAD_MILLIS);
	}

	public static void destroy() {
		handler.removeCallbacksAndMessages(null);
		remove();
	}

	private static void remove() {
		if (banner != null && banner.getParent() instanceof ViewGroup)
			((ViewGroup) banner.getParent()).removeView(banner);
		banner = null;
	}
}
