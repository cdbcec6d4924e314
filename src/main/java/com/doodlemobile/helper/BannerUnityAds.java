/*
 * Banner slot backed by the Unity Ads banner API. create registers this object with
 * UnityAdsManager for the placement, and load requests a banner. When onUnityBannerLoaded receives
 * the view, it attaches the view hidden, either to the activity or through the manager's listener.
 * It then marks the config loaded and lets BannerManager decide visibility.
 */
package com.doodlemobile.helper;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.unity3d.services.banners.UnityBanners;

public class BannerUnityAds extends BannerBase {
    private static final String TAG = " BannerUnityAds ";

    private View bannerView;
    private DoodleAdsListener listener;

    public BannerUnityAds() {
    }

    public BannerUnityAds(BannerConfig c, int p, DoodleAdsListener l, BannerManager m) {
        create(c, p, l, m);
    }

    @Override
    public void load() {
        config.state = 1;
        UnityBanners.loadBanner(listener.getActivity(), config.placement);
    }

    /**
     * Without a view, this starts a load and returns false, so under priority the manager moves on
     * to the next slot.
     */
    @Override
    public boolean show(boolean visible) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show :" + visible);
        boolean haveBanner = false;
        if (bannerView != null) {
            haveBanner = true;
            bannerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            config.isShowing = visible;
            if (visible) {
                bannerView.setFocusable(true);
                bannerView.refreshDrawableState();
            }
        } else {
            load();
        }
        return haveBanner;
    }

    public void create(BannerConfig c, int p, DoodleAdsListener l, BannerManager m) {
        try {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "banner" + p + " create ");
            config = c;
            listener = l;
            index = p;
            bannerHelper = m;
            UnityAdsManager unityAdsHelper = UnityAdsManager.getInstance(c.id, l);
            unityAdsHelper.initBannerAd(config.placement, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the static UnityBanners.destroy rather than acting on this slot's view, then drops the
     * reference so isLoaded and isShowing return false.
     */
    @Override
    public void destroy() {
        UnityBanners.destroy();
        bannerView = null;
    }

    @Override
    public boolean isLoaded() {
        // Both a received view and state 2 are needed, which only onUnityBannerLoaded sets.
        return bannerView != null && config.state == 2;
    }

    @Override
    public boolean isShowing() {
        return bannerView != null && config.isShowing;
    }

    /**
     * A null view is ignored and the state is left unchanged. The view is added hidden before
     * onAdLoadSuccess runs, so only the manager's show call reveals it. With isBottomCenter true,
     * gravity is BOTTOM combined with CENTER_HORIZONTAL.
     */
    public void onUnityBannerLoaded(String placementId, View view) {
        if (view == null)
            return;
        try {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "onUnityBannerLoaded :" + placementId);
            if (bannerHelper.bannerViewLoadedListener == null) {
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                adParams.gravity = (config.isBottomCenter ? Gravity.BOTTOM : Gravity.TOP) | Gravity.CENTER_HORIZONTAL;
                listener.getActivity().addContentView(view, adParams);
            } else
                bannerHelper.bannerViewLoadedListener.onBannerViewLoaded(config.id, view);
            view.setVisibility(View.GONE);
            bannerView = view;
            config.state = 2;
            bannerHelper.onAdLoadSuccess(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
