/*
 * Coordinates the banner slots listed by the listener's getAdmobBannerConfigs, one BannerBase per
 * config, created by class name through reflection. Creation, optionally delayed, loads every
 * slot, and banners report back through onAdLoadSuccess and onAdLoadFailed. Those callbacks
 * reapply the last requested visibility. With EnableAutoPriority, show(true) displays only the
 * first slot that can show and hides later ones; otherwise only slot 0 is used. adVisible records
 * requested visibility, not actual display.
 */
package com.doodlemobile.helper;

import android.os.Handler;

public class BannerManager {

	private static final String TAG = " BannerManager ";
	// 所有广告加载失败后重新加载的延迟时间（毫秒）
	public static long TIME_FailedReload = 60 * 1000;
	// 是否在所有广告加载失败后自动重新加载
	public static boolean EnableAutoReload = false;
	// true时，只显示第一个能显示的banner，其余隐藏；
	// 为false时，只操作第一个banner
	public static boolean EnableAutoPriority = true;
	private int bannerCount = 0;
	private DoodleAdsListener listener;
	private BannerConfig[] adConfigs;
	private BannerBase[] adView;
	private boolean[] adVisible;

	public void setBannerViewLoadedListener(BannerViewLoadedListener bannerViewLoadedListener) {
		this.bannerViewLoadedListener = bannerViewLoadedListener;
	}

	BannerViewLoadedListener bannerViewLoadedListener;

	/**
	 * With a null listener or an empty config list, no arrays are built and bannerCount stays 0.
	 * Every query then returns false. Exceptions thrown during setup are only printed.
	 */
	public BannerManager(DoodleAdsListener listener) {
		this.listener = listener;
		try {
			if (listener != null)
				adConfigs = listener.getAdmobBannerConfigs();
			if (adConfigs != null && adConfigs.length > 0) {
				bannerCount = adConfigs.length;
				adView = new BannerBase[bannerCount];
				adVisible = new boolean[bannerCount];
				for (int i = 0; i < bannerCount; i++)
					adVisible[i] = false;
				// 是否延迟创建banner
				if (DoodleAds.DELAY_CreateBanner)
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							createAllBanners();
						}
					}, DoodleAds.TIME_BANNER_DELAY);
				else
					createAllBanners();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slots with an unsupported type or a failed reflective create stay null. loadAllAds and show
	 * skip those null slots.
	 */
	private void createAllBanners() {
		for (int i = 0; i < bannerCount; i++) {
			String cName = "";
			if (adConfigs[i].type == AdsType.Admob)
				cName = "com.doodlemobile.helper.BannerAdmob";
			else if (adConfigs[i].type == AdsType.UnityAds)
				cName = "com.doodlemobile.helper.BannerUnityAds";
			// unsupported ad types get no banner
			if (cName.isEmpty())
				continue;
			Object obj = DoodleAds.reflectCreate(cName);
			if (obj != null) {
				adView[i] = (BannerBase) obj;
				adView[i].create(adConfigs[i], i, listener, this);
			}
		}
		loadAllAds(bannerCount);
	}

	/**
	 * Only when every slot's state is 3 does this count as a total failure. Then, with
	 * EnableAutoReload, all slots reload after TIME_FailedReload milliseconds. Otherwise, if some
	 * slot is loaded, the failed slot's requested visibility is reapplied to the whole group.
	 */
	public void onAdLoadFailed(int index) {
		try {
			boolean isAllLoadFailed = true;
			for (int i = 0; i < bannerCount; i++) {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "load state=" + adConfigs[i].state);
				if (adConfigs[i].state != 3) {
					isAllLoadFailed = false;
					break;
				}
			}
			if (!isAllLoadFailed && isBannerLoaded()) {
				show(adVisible[index]);
			}
			if (isAllLoadFailed && EnableAutoReload) {
				DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "all ads load failed, reload all ads in "
						+ TIME_FailedReload + " seconds");
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 加载失败后，尝试加载所有广告
						loadAllAds(bannerCount);
					}
				}, TIME_FailedReload);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onAdLoadSuccess(int index) {
		if (EnableAutoPriority)
			show(adVisible[index]);
		else
			show(index, adVisible[index]);
	}

	private void loadAllAds(int depth) {
		try {
			for (int i = 0; i < depth && i < bannerCount; i++) {
				if (adView[i] != null) {
					adConfigs[i].state = 1;
					adView[i].load();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Because bannerCount is reset to 0, later show, loaded and visible queries all return false.
	 * adConfigs is kept.
	 */
	public void destroyBanner() {
		try {
			for (int i = 0; i < bannerCount; i++) {
				// Slots whose class could not be created are null here.
				if (adView[i] != null)
					adView[i].destroy();
			}
			adView = null;
			bannerCount = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Example with priority on: slot 0 has no view yet and returns false, slot 1 shows and returns
	 * true, so slot 2 is hidden. Afterwards every slot's flag is set to the requested value,
	 * overwriting the per-slot flags written during the loop.
	 */
	public void show(boolean visible) {
		if (EnableAutoPriority) {
			if (!visible) {
				for (int i = 0; i < bannerCount; i++) {
					show(i, false);
				}
			} else {
				boolean needClose = false;
				for (int i = 0; i < bannerCount; i++) {
					if (adView != null && adView[i] != null) {
						if (needClose) {
							show(i, false);
						} else {
							if (show(i, true)) {
								needClose = true;
							}
						}
					}
				}
			}
			for (int i = 0; i < bannerCount; i++) {
				adVisible[i] = visible;
			}
		} else {
			show(0, visible);
		}
	}

	/**
	 * The requested visibility is recorded even when the slot has no view. The result is true only
	 * when the banner itself reports that it showed.
	 */
	public boolean show(int index, boolean visible) {
		boolean isAdShow = false;
		DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " show banner called: visible=" + visible + " index="
				+ index);
		try {
			if (index >= 0 && index < bannerCount) {
				adVisible[index] = visible;
				if (adView != null && adView[index] != null) {
					isAdShow = adView[index].show(visible);
				}
			}
		} catch (Exception e) {
			DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, e.toString());
		}
		return isAdShow;
	}

	/**
	 * With priority, this reports whether any slot was asked to be visible, not whether a view is
	 * on screen.
	 */
	public boolean isBannerVisible() {
		boolean isAdShow = false;
		if (EnableAutoPriority) {
			for (int i = 0; adVisible != null && i < adVisible.length; i++) {
				if (adVisible[i]) {
					isAdShow = true;
					break;
				}
			}
		} else {
			isAdShow = isBannerVisible(0);
		}
		return isAdShow;
	}

	public boolean isBannerVisible(int index) {
		boolean isAdShow = false;
		try {
			if (index >= 0 && index < bannerCount)
				isAdShow = adVisible[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAdShow;
	}

	public boolean isBannerLoaded() {
		boolean isAdLoad = false;
		if (EnableAutoPriority) {
			for (int i = 0; i < bannerCount; i++) {
				if (isBannerLoaded(i)) {
					isAdLoad = true;
					break;
				}
			}
		} else {
			isAdLoad = isBannerLoaded(0);
		}
		return isAdLoad;
	}

	public boolean isBannerLoaded(int index) {
		boolean isAdLoad = false;
		try {
			if (index >= 0 && index < bannerCount)
				if (adView != null && adView[index] != null)
					isAdLoad = adView[index].isLoaded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAdLoad;
	}
}
