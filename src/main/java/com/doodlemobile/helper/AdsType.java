/*
 * Ad networks a config can name; BannerManager builds banners only for Admob and UnityAds.
 */
package com.doodlemobile.helper;

//广告商
public enum AdsType {
	Admob, Facebook, UnityAds, IronSource, Vungle
}
