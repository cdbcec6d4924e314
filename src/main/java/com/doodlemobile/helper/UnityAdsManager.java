/*
 * Wraps the Unity monetization SDK in a process-wide singleton shared by Unity banner,
 * interstitial and video slots. The first getInstance call initializes the SDK with that id and
 * registers this object as the monetization and banner listener; slots then register themselves
 * per placement in three maps. SDK callbacks are routed by placement name through these maps.
 * Content-ready events mark interstitials loaded or tell the listener that videos are ready,
 * finish events close interstitials and report video completion or skip, and banner errors
 * schedule a limited number of reload retries. dispose drops the singleton, so the next
 * getInstance initializes again.
 */
package com.doodlemobile.helper;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.unity3d.ads.UnityAds;
import com.unity3d.services.IUnityServicesListener;
import com.unity3d.services.UnityServices;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.monetization.IUnityMonetizationListener;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class UnityAdsManager implements IUnityServicesListener,IShowAdListener, IUnityMonetizationListener, IUnityBannerListener{
	private static UnityAdsManager _instance;
	private static String TAG = "UnityAds ";
	
    private DoodleAdsListener listener;
    /**
     * Chooses which default placement IsVideoAdsReady checks when given null: the non-skippable
     * one when true, the skippable one otherwise.
     */
    public static boolean isOnlyNonSkipAds = true;
	public static boolean isTestMode = false;
	/**
	 * Counts banner errors for this instance; it is compared with maxTryBannerTimes to stop
	 * retries.
	 */
	private int tryBannerTimes = 0;
	public static int maxTryBannerTimes = 40;
	
	public static String defaultNonSkipPlacement = "rewardedVideo";
	public static String defaultSkipPlacement = "video";
	
	/**
	 * Each placement maps to the first object registered for it; later registrations for the same
	 * placement are ignored.
	 */
	private Map<String, BannerUnityAds> bannerUnityAdsMap = new HashMap<String, BannerUnityAds>();
	private Map<String, InterstitialBase> interstitialAdsMap = new HashMap<String, InterstitialBase>();
	private Map<String, VideoAdsBase> videoAdsMap = new HashMap<String, VideoAdsBase>();
	
	private UnityAdsManager(String unityAdsId, DoodleAdsListener _listener){
		listener = _listener;
		try {
			Activity activity = _listener.getActivity();
			// SDK initialization is skipped for a missing activity or a null or empty id, yet the
			// instance is still created and cached, so later getInstance calls return it without
			// trying again.
			if(activity != null && unityAdsId != null && !unityAdsId.equals("")){
				UnityBanners.setBannerListener(this);
				UnityMonetization.initialize(_listener.getActivity(), unityAdsId, this, isTestMode);
			}
			DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "UnityAds init with id=" + unityAdsId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void initBannerAd(String placement, BannerUnityAds banner){ // init neccessary data for each ad
		// A null or empty placement is only reported; the object is still stored under that key.
		// The same holds for the interstitial and video registrations below.
		if(placement == null || placement.equals("")){
			new RuntimeException("please add placement for unityads").printStackTrace();
		}
		if(!bannerUnityAdsMap.containsKey(placement)){
			bannerUnityAdsMap.put(placement, banner);
		}
	}

	void initInterstitialAd(String placement, InterstitialBase interstitial){
		if(placement == null || placement.equals("")){
			new RuntimeException("please add placement for unityads").printStackTrace();
		}
		if(!interstitialAdsMap.containsKey(placement)){
			interstitialAdsMap.put(placement, interstitial);
		}
	}

	void initVideoAds(String placement, VideoAdsBase videoAds){
		if(placement == null || placement.equals("")){
			new RuntimeException("please add placement for unityads").printStackTrace();
		}
		if(!videoAdsMap.containsKey(placement)){
			videoAdsMap.put(placement, videoAds);
		}
	}

	/**
	 * Loads every registered banner that is not already loaded; the banner error retry calls this.
	 */
	private void loadAllBanners() {
		Set<String> keySet = bannerUnityAdsMap.keySet();
		for(String key : keySet){
			BannerUnityAds bannerAds = bannerUnityAdsMap.get(key);
			if(bannerAds != null){
				if(!bannerAds.isLoaded()) bannerAds.load();
			}
		}
	}

	/**
	 * Only the first call's id and listener are used; later calls return the cached instance
	 * whatever their arguments.
	 */
	public static UnityAdsManager getInstance(String unityAdsId, DoodleAdsListener _listener) {
        if (_instance == null) {
        	_instance = new UnityAdsManager(unityAdsId, _listener);
        }
        return _instance;
    }

    /**
     * Destroys Unity banners and clears the singleton; the registration maps go with the old
     * instance, so slots must register again on the new one.
     */
    public static void dispose(){
    	DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "UnityAds dispose");
    	UnityBanners.destroy();
    	_instance = null;
    }

	/**
	 * Returns true only when the placement is ready and its content is of type SHOW_AD, which is
	 * then shown on the listener's activity, with this object receiving its start and finish
	 * events. A null id tries defaultNonSkipPlacement first and falls back to
	 * defaultSkipPlacement. Other content types, placements that are not ready, and exceptions all
	 * return false.
	 */
	public boolean ShowRewardVideoAds(String placementId) {
		try{
			DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "ShowRewardVideoAds PlaceId=" + placementId);
			if(placementId == null){
				if(ShowRewardVideoAds(defaultNonSkipPlacement)) return true;
				return ShowRewardVideoAds(defaultSkipPlacement);
			}
			if (UnityMonetization.isReady(placementId)) {
				PlacementContent pc = UnityMonetization.getPlacementContent(placementId);
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "Ready Placements: PlaceType=" + pc.getType());
				if (pc.getType().equalsIgnoreCase("SHOW_AD")) {
					ShowAdPlacementContent p = (ShowAdPlacementContent) pc;
					p.show(listener.getActivity(), this);
					return true;
				}
			} else {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "placement is not ready PlaceId=" + placementId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public boolean IsVideoAdsReady(String placementId) {
    	try{
    		// Unlike ShowRewardVideoAds, a null id checks just one default placement, picked by
    		// isOnlyNonSkipAds.
    		if(placementId == null) return IsVideoAdsReady(isOnlyNonSkipAds ? defaultNonSkipPlacement : defaultSkipPlacement);
			return UnityMonetization.isReady(placementId);
		}catch(Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Interstitial placements get no listener event inside the try; their close and reload happen
	 * after it. For video placements, COMPLETED reports closed and SKIPPED reports skipped, while
	 * any other finish state reports neither; the video reload request runs whatever the state.
	 */
	@Override
	public void onAdFinished(String placement, UnityAds.FinishState finishState) {
    	DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onAdFinished callback " + placement); 
    	try {
    		if(placement != null && interstitialAdsMap.containsKey(placement)){
				// 插屏的关闭回调在下面处理
        	}else if(placement != null && videoAdsMap.containsKey(placement)){
        		if (finishState == UnityAds.FinishState.COMPLETED)
            		listener.onVideoAdsClosed(AdsType.UnityAds);
        		else if (finishState == UnityAds.FinishState.SKIPPED)
            		listener.onVideoAdsSkipped(AdsType.UnityAds);
			}
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
    	if(placement != null && videoAdsMap.containsKey(placement)){
    		VideoAdsBase videoAds = videoAdsMap.get(placement);
    		if(videoAds != null){
    			videoAds.reloadAllHigherPorityAds();
    		}
    	}
    	if(placement != null && interstitialAdsMap.containsKey(placement)){
			InterstitialBase interstitialAds = interstitialAdsMap.get(placement);
			if(interstitialAds != null){
				interstitialAds.onInterstitialAdClosed();
				interstitialAds.reloadAllHigherPorityAds();
			}
		}
	}

	@Override
	public void onAdStarted(String placement) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onAdStarted callback");
		// Only video placements report a start to the listener; other starts are only logged.
		if(placement != null && videoAdsMap.containsKey(placement)) listener.onVideoShowStart(AdsType.UnityAds);
	}

	@Override
	public void onUnityBannerLoaded(String placementId, View view) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityBannerLoaded :" + placementId);
		if(placementId != null && bannerUnityAdsMap.containsKey(placementId)){
			BannerUnityAds bannerAds = bannerUnityAdsMap.get(placementId);
			if(bannerAds != null){
				bannerAds.onUnityBannerLoaded(placementId, view);
			}
		}
	}

	@Override
	public void onUnityBannerUnloaded(String placementId) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityBannerUnloaded :" + placementId);
	}

	@Override
	public void onUnityBannerShow(String placementId) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityBannerShow :" + placementId);
	}

	@Override
	public void onUnityBannerClick(String placementId) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityBannerClick :" + placementId);
	}

	@Override
	public void onUnityBannerHide(String placementId) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityBannerHide :" + placementId);
	}

	/**
	 * Each error increments the counter and, while it stays below maxTryBannerTimes, schedules
	 * loadAllBanners after 4 seconds. With the default of 40, errors 1 to 39 schedule a retry, and
	 * the 40th and later do not.
	 */
	@Override
	public void onUnityBannerError(String message) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityBannerError :" + message + tryBannerTimes);
		tryBannerTimes++;
		if(tryBannerTimes < maxTryBannerTimes){
			// The Handler posts to the Looper of the thread that delivers this callback.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					loadAllBanners();
				}
			}, 4000);
		}
	}

	@Override
	public void onPlacementContentReady(String placement,
			PlacementContent placementContent) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onPlacementContentReady placement=" + placement);
		try {
			// The maps are checked in the order interstitial, banner, video, so a placement found
			// in several maps is handled as its first match; banner readiness is not acted on
			// here.
			if(placement != null && interstitialAdsMap.containsKey(placement)){
				InterstitialBase interstitialAds = interstitialAdsMap.get(placement);
				if(interstitialAds != null){
					interstitialAds.onInterstitialLoaded();
				}
			}else if(placement != null && bannerUnityAdsMap.containsKey(placement)){
				//成功获取广告
			}else if(placement != null && videoAdsMap.containsKey(placement)){
				if (listener != null) {
					listener.onVideoAdsReady(AdsType.UnityAds);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPlacementContentStateChange(String placement,
			PlacementContent placementContent, UnityMonetization.PlacementContentState previousState, 
			UnityMonetization.PlacementContentState newState) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onPlacementContentStateChange :" + placement);
	}

	@Override
	public void onUnityServicesError(UnityServices.UnityServicesError error, String message) {
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityServicesError :" + message);
	}
}
