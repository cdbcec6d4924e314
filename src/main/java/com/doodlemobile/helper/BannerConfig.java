/*
 * Holds settings for one banner slot, plus mutable state the banner classes write. state moves
 * from 1 (loading) to 2 (loaded), and isShowing mirrors the last show call.
 */
package com.doodlemobile.helper;

public class BannerConfig {

	public String id;
	public AdsType type;
	public int refreshRate = -1;
	public String placement;
	public BannerSize adSize;
	// for banner load state
	// 0 not load; 1 loading; 2 load success; 3 load failed
	public int state = 0;
	public boolean isBottomCenter;
	public boolean isShowing = false;

	/**
	 * The two overloads without a visibility flag default to bottom-center placement with size
	 * BANNER. Overloads taking isBottomCenter without a size leave adSize null. refreshRate stays
	 * -1 unless one is given.
	 */
	public BannerConfig(AdsType type, String adId) {
		this(type, adId, null, -1, true, BannerSize.BANNER);
	}

	public BannerConfig(AdsType type, String adId, String placement) {
		this(type, adId, placement, -1, true, BannerSize.BANNER);
	}

	public BannerConfig(AdsType type, String adId, boolean isBottomCenter) {
		this(type, adId, null, -1, isBottomCenter, null);
	}

	public BannerConfig(AdsType type, String adId, String placement, boolean isBottomCenter) {
		this(type, adId, placement, -1, isBottomCenter, null);
	}

	public BannerConfig(AdsType type, String adId, boolean isBottomCenter, BannerSize size) {
		this(type, adId, null, -1, isBottomCenter, size);
	}

	public BannerConfig(AdsType type, String adId, boolean isBottomCenter, BannerSize size, int refreshRate) {
		this(type, adId, null, refreshRate, isBottomCenter, size);
	}

	public BannerConfig(AdsType type, String adId, String placement, int refreshRate, boolean isBottomCenter, BannerSize size) {
		this.type = type;
		this.refreshRate = refreshRate;
		this.placement = placement;
		this.isBottomCenter = isBottomCenter;
		this.adSize = size;
		this.id = adId;
	}

}
