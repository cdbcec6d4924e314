/*
 * Adapts one Unity Ads slot to VideoAdsBase by delegating to the UnityAdsManager obtained for the
 * config id. Show and readiness calls always pass config.placement and ignore their tag argument.
 */
package com.doodlemobile.helper;

public class VideoUnityAdsSingle extends VideoAdsBase {

	private UnityAdsManager _instance;

	public VideoUnityAdsSingle() {
	}

	public VideoUnityAdsSingle(DAdsConfig config, DoodleAdsListener _listener) {
		init(config, _listener);
	}

	@Override
	public void init(DAdsConfig _config, DoodleAdsListener _listener) {
		config = _config;
		_instance = UnityAdsManager.getInstance(_config.id, _listener);
		if (_instance != null)
			_instance.initVideoAds(_config.placement, this);
	}

	@Override
	public boolean ShowRewardVideoAds(String tag) {
		boolean rb = false;
		// Any exception, including a call made after onDestroy has cleared _instance or when
		// getInstance returned null, yields false.
		try {
			rb = _instance.ShowRewardVideoAds(config.placement);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rb;
	}

	@Override
	public boolean IsVideoAdsReady(String tag) {
		boolean rb = false;
		try {
			rb = _instance.IsVideoAdsReady(config.placement);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rb;
	}

	@Override
	public void onDestroy() {
		_instance = null;
	}
}
