/*
 * Exposes one Unity Ads placement as an interstitial slot by delegating to the shared
 * UnityAdsManager. create registers this object under its placement so the manager can route load
 * and close callbacks here. Readiness, showing and load state are all read live from the manager.
 */
package com.doodlemobile.helper;

import android.os.Build;

public class InterstitialUnityAds extends InterstitialBase{
	private static final String TAG = "InterstitialUnityAds";
	private UnityAdsManager mUnityAds;
	
	@Override
	public void create(DAdsConfig adConfig, int depth,
			DoodleAdsListener listener, InterstitialManager manager) {
		config = adConfig;
		this.depth = depth;
		this.listener = listener;
		this.manager = manager;
		// Below API 15 no manager is attached, so the slot never reports loaded and show returns
		// false.
		if(Build.VERSION.SDK_INT < 15){//如果版本小于15，不创建广告
	           DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
	            		"android sdk version is < 15, create facebook" + depth + " failed, id="
	                    + adConfig.id);
	        } else {
	            if (adConfig.id != null) {
	            	mUnityAds = UnityAdsManager.getInstance(config.id, listener);
	            	if(mUnityAds != null){
	            		mUnityAds.initInterstitialAd(adConfig.placement, this);	            		
	            	}
	            }
	        }
	}

	/**
	 * Left empty; readiness comes only from the manager's placement check.
	 */
	@Override
	public void load() {
		
	}

	@Override
	public boolean show() {
		if(mUnityAds != null){
			if(mUnityAds.IsVideoAdsReady(config.placement)){
				mUnityAds.ShowRewardVideoAds(config.placement);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isLoaded() {
		if(mUnityAds != null){
			return mUnityAds.IsVideoAdsReady(config.placement);
		}else{
			return false;
		}
	}

	/**
	 * STATE_LOADAD means ready and STATE_FAILED means not ready; STATE_FAILED also counts as failed
	 * for InterstitialManager's all-failed retry.
	 */
	@Override
	public int getAdsLoadState(){
		if(mUnityAds != null){
			if(mUnityAds.IsVideoAdsReady(config.placement))
				return STATE_LOADAD;
			else
				return STATE_FAILED;
		}else{
			// Without a manager, the state inherited from InterstitialBase is returned unchanged.
			return state;
		}
		
	}
	
	@Override
	public void destroy(){
		super.destroy();
		mUnityAds = null;
	}
}
