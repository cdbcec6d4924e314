/*
 * Common base for one interstitial ad source. Subclasses implement create, load, show and
 * isLoaded, while the base keeps a load state and forwards loaded, failed and closed events to the
 * owning manager, tagged with depth.
 */
package com.doodlemobile.helper;

public abstract class InterstitialBase {
	
	protected DAdsConfig config;
	protected DoodleAdsListener listener;
	protected InterstitialManager manager;
	
	protected int depth;
	
	public static final int STATE_NONE = 0;
	public static final int STATE_REQUESTING = 1;
	public static final int STATE_LOADAD = 2;
	public static final int STATE_FAILED = 3;
	
	/**
	 * The loaded and failed callbacks below set it to LOADAD or FAILED; STATE_REQUESTING is never
	 * assigned in this class.
	 */
	protected int state = STATE_NONE;
	
	//创建对象
	public abstract void create(DAdsConfig config, int depth, DoodleAdsListener listener, InterstitialManager manager);
	//发送load请求
	public abstract void load();
	//显示广告
	public abstract boolean show();
	//判断广告是否加载完成
	public abstract boolean isLoaded();
	
	public int getAdsLoadState() {
		return state;
	}
	
	/**
	 * Once destroy runs, manager is null, so later callbacks still update state but reach no
	 * manager.
	 */
	public void destroy() {
		
		this.manager = null;
		this.listener = null;
		this.config = null;
		
	}
	
	public void onInterstitialAdClosed() {
		if(manager != null)
			manager.onInterstitialAdClosed();
	}
	
	//广告被加载完成
	public void onInterstitialLoaded() {
		state = STATE_LOADAD;
		if(manager != null)
			manager.onInterstitialAdLoaded(depth);
	}
	
	//广告加载失败
	public void onInterstitialLoadFailed() {
		state = STATE_FAILED;
		if(manager != null)
			manager.onAdLoadFailed(depth);
	}
	
	public void reloadAllHigherPorityAds() {
	
		if(manager != null)
			manager.loadAllAdsCount(depth);
	}
	
}
