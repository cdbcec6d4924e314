/*
 * Base for rewarded-video providers: subclasses implement readiness, showing, init and teardown,
 * while the shared depth and manager let a provider ask VideoAdsManager to load by its depth.
 */
package com.doodlemobile.helper;

public abstract class VideoAdsBase {
	public DAdsConfig config;
	public int depth;
	public VideoAdsManager manager;

	public void onPause(){}

	public void onResume(){}

	public abstract boolean IsVideoAdsReady(String placemant);

	public void LoadVideoAds(String placemant){}

	public abstract boolean ShowRewardVideoAds(String placemant);

	public abstract void onDestroy();

	public abstract void init(DAdsConfig config, DoodleAdsListener listener);

	public void reloadAllHigherPorityAds(){
		if(manager != null) manager.loadVideoAds(depth);
	}
}
