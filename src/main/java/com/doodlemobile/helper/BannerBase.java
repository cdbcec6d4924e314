/*
 * Contract BannerManager drives: create binds a config, slot index, listener and manager, then
 * load, show and destroy act on the view.
 */
package com.doodlemobile.helper;

public abstract class BannerBase {
	protected BannerConfig config;
	protected int index;
	protected BannerManager bannerHelper;

	public abstract void load();

	public abstract boolean show(boolean visible);

	public abstract void destroy();

	public abstract boolean isLoaded();

	public abstract boolean isShowing();

	public abstract void create(BannerConfig c, int p, DoodleAdsListener l, BannerManager m);
}
