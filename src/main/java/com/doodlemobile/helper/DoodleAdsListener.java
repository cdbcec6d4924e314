/*
 * Contract DoodleAds and its managers use to read per-type config arrays and the activity, and to
 * report interstitial and video events.
 */
package com.doodlemobile.helper;

import android.app.Activity;

public interface DoodleAdsListener {
	
	/**
	 * Returning null from a config getter makes DoodleAds skip creating that manager.
	 */
	public DAdsConfig[] getInterstitialConfigs();
	public DAdsConfig[] getVideoAdsConfigs();
	public BannerConfig[] getAdmobBannerConfigs();
	public void onInterstitialAdLoaded();
	public void onInterstitialAdClosed();
	
	public Activity getActivity();	
	
	//视频广告状态通知
	public void onVideoShowStart(AdsType type);
	public void onVideoAdsReady(AdsType type);
	public void onVideoAdsClosed(AdsType type);
	public void onVideoAdsSkipped(AdsType type);
}
