/*
 * Chooses and shows one of several interstitial ads built from the listener's config array, and
 * drives their reloading. The constructor reads the configs and creates one ad per entry, either
 * at once or after a delay, and tells each ad its priority. show walks the slots in config order,
 * applying a minimum interval and a rotation between flagged groups, and reloads every slot when
 * nothing could be shown. Ads report back through onInterstitialAdLoaded, onAdLoadFailed and
 * onInterstitialAdClosed. These forward to the listener, retry with a growing delay once every
 * slot has failed, and fulfil a pending showOnLoaded request until its deadline.
 */
package com.doodlemobile.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;

/**
 * Holds one interstitial per config entry, in config order; the priority handed to each ad is its
 * array index plus one, and the ad passes that priority back in its callbacks.
 */
public class InterstitialManager {
    // 多个插屏的管理类
    private final static String TAG = "InterstitialManager";
    /**
     * Source of the configs and the activity, and target of the forwarded load and close events;
     * onAdLoadFailed also uses its activity for the network check.
     */
    private DoodleAdsListener listener;

    /**
     * Static, so shared by every manager: when false, onAdLoadFailed never schedules the
     * all-failed retry.
     */
    public static boolean autoRequestAfterAllFailed = true;
    /**
     * Minimum milliseconds between successful shows; a show() call within this many ms of
     * timeLastSuccess is refused and logged as an error.
     */
    public static long TIME_MIN_SHOW_INTERVAL = 200;// 强制插屏显示的间隔
    /**
     * Set false at the start of each show() that passes the interval check, and true only when
     * that call shows an ad; being static, it reflects the most recent call on any manager.
     */
    public static boolean isShowInterstitialSuccess = false;

    /**
     * mAdConfigs and mAds are parallel: slot i of mAds is built from entry i. A slot stays null
     * for a null entry, a null reflective create, or a Facebook entry below SDK 17.
     */
    private DAdsConfig[] mAdConfigs;// 配置
    private InterstitialBase[] mAds;// 插屏实例
    private int totalAdsCount = 0;// 总共的插屏数目

    /**
     * Time in ms of the last successful show(), compared with TIME_MIN_SHOW_INTERVAL;
     * show(String), showAdmob and showFacebook don't update it.
     */
    public long timeLastSuccess = 0;
    /**
     * Advanced by one only when an ad with a non-negative showFlag is shown; taken modulo
     * TOTALROUND, it selects which flagged group may show next.
     */
    private int totalShowTimes = 0;// 展示计数，互斥，略摸表示展示哪组
    /**
     * Recomputed on every show() call as the count of created slots with showFlag >= 0, so the
     * initial 2 is overwritten before it is used.
     */
    private int TOTALROUND = 2;// 轮转组数

    /**
     * Seconds before the all-failed retry; it starts at 5, so the first round doubles it and waits
     * 10 seconds.
     */
    private int delayTime = 5;// 如果都没成功，要多久之后再去请求

    public InterstitialManager(DoodleAdsListener listener) {
        this.listener = listener;
        totalAdsCount = 0;
        try {
            // An exception from the listener leaves totalAdsCount at 0, which turns every later
            // loop into a no-op.
            mAdConfigs = listener.getInterstitialConfigs();
            if (mAdConfigs != null && mAdConfigs.length > 0)
                totalAdsCount = mAdConfigs.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Ads are created only when there is at least one config and an activity; otherwise
            // mAds stays null. On the delayed path, Handler() needs a Looper on the calling
            // thread; if it has none, the constructor throws, the catch below only prints it, and
            // no ads are created.
            if (totalAdsCount > 0 && listener.getActivity() != null) {
                if (DoodleAds.DELAY_CreateIntestitial) {
                    // Delayed creation leaves mAds null until the runnable runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createAllInterstitials();
                        }
                    }, DoodleAds.TIME_INTERSTITIAL_DELAY);
                } else {
                    createAllInterstitials();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Instantiates each slot's provider class by name through DoodleAds.reflectCreate, then calls
     * create with its config, priority i+1, the listener and this manager, so the ad can call
     * back. A null result leaves the slot null. A type outside the five handled throws; when
     * called directly from the constructor, that exception is caught there and no later slots are
     * created.
     */
    private void createAllInterstitials() {
        if (totalAdsCount > 0) {
            mAds = new InterstitialBase[totalAdsCount];
            for (int i = 0; i < totalAdsCount; i++) {
                if (mAdConfigs[i] != null) {
                    Object obj = null;
                    if (mAdConfigs[i].type == AdsType.Admob) {
                        obj = DoodleAds.reflectCreate("com.doodlemobile.helper.InterstitialAdmob");
                    } else if (mAdConfigs[i].type == AdsType.Facebook) {
                        // Facebook slots are created only when DoodleAds.SDK_Version is at least
                        // 17; below that the slot stays null.
                        if (DoodleAds.SDK_Version >= 17)
                            obj = DoodleAds.reflectCreate("com.doodlemobile.helper.InterstitialFacebook");
                    } else if (mAdConfigs[i].type == AdsType.UnityAds) {
                        obj = DoodleAds.reflectCreate("com.doodlemobile.helper.InterstitialUnityAds");
                    } else if (mAdConfigs[i].type == AdsType.Vungle) {
                        obj = DoodleAds.reflectCreate("com.doodlemobile.helper.InterstitialVungle");
                    } else if (mAdConfigs[i].type == AdsType.IronSource) {
                        obj = DoodleAds.reflectCreate("com.doodlemobile.helper.InterstitialIronSource");
                    } else {
                        throw new RuntimeException("no interstitial ads type class found: " + mAdConfigs[i].type);
                    }
                    if (obj != null) {
                        mAds[i] = (InterstitialBase) obj;
                        mAds[i].create(mAdConfigs[i], i + 1, listener, this);// 优先级从1开始
                    }
                }
            }
        }
    }

    /**
     * Returns true only if an ad actually showed. Example: slots A (flag -1), B (flag 0) and C
     * (flag 1), all created, give TOTALROUND=2; with totalShowTimes=3, the eligible slots are A
     * and C (3 % 2 = 1), tried in config order. If A shows, totalShowTimes stays 3; if A isn't
     * loaded and C shows, it becomes 4, so B's group comes next.
     */
    public boolean show() {
        boolean showSuccessFlag = false;
        long nowTime = System.currentTimeMillis();
        if (nowTime - timeLastSuccess >= TIME_MIN_SHOW_INTERVAL) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
                    " show interstitial is called! totalCount=" + totalAdsCount);
            // Counts only created slots, so a flagged slot whose ad was not created does not widen
            // the rotation.
            TOTALROUND = 0;
            for (int i = 0; i < totalAdsCount; i++) {
                if (mAds != null && mAds[i] != null) {
                    if (mAdConfigs[i].showFlag >= 0) {// 有些插屏只有在round为奇数或偶数时才显示，如果这次没显示，则下次再显示
                        TOTALROUND++;
                    }
                }
            }
            // A flag of TOTALROUND or more can never equal totalShowTimes % TOTALROUND, so it is
            // reported; the loop carries on regardless.
            for (int i = 0; i < totalAdsCount; i++) {
                if (mAds != null && mAds[i] != null) {
                    if (mAdConfigs[i].showFlag >= TOTALROUND) {
                        new RuntimeException(DoodleAds.LogMainTitle + " interstitial flag error!")
                                .printStackTrace();
                    }
                }
            }
            isShowInterstitialSuccess = false;
            for (int i = 0; i < totalAdsCount; i++) {
                if (mAds != null && mAds[i] != null) {
                    // Negative flags are always eligible, and with fewer than two flagged slots
                    // the rotation is off and every slot is eligible.
                    if (mAdConfigs[i].showFlag < 0 || TOTALROUND < 2
                            || mAdConfigs[i].showFlag == (totalShowTimes % TOTALROUND)) {
                        if (mAds[i].isLoaded()) {
                            if (mAds[i].show()) {
                                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
                                        " show interstitial success index=" + i + "  flag="
                                                + mAdConfigs[i].showFlag);
                                // 设置成功计数
                                totalShowTimes += (mAdConfigs[i].showFlag < 0 ? 0 : 1);
                                isShowInterstitialSuccess = true;
                                timeLastSuccess = nowTime;
                                showSuccessFlag = true;
                                break;// 显示后跳出循环
                            }
                        }
                    }
                }
            }
            // A refused or empty attempt calls load() on every created slot, so a later call has a
            // chance to find one ready.
            if (!showSuccessFlag) {//如果没有成功，则重新加载下
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " reload all interstitial ads!");
                loadAllAdsCount(totalAdsCount);
            } else {
                return true;//展示成功
            }
        } else {
            DoodleAds.logError(DoodleAds.LogMainTitle, TAG,
                    " show interstitial is called! but too short time interval<"
                            + TIME_MIN_SHOW_INTERVAL);
        }
        return false;
    }

    /**
     * Tries, in config order, each slot whose config accepts showPlace through checkShowPlace, and
     * stops at the first loaded ad that shows. Unlike show(), it skips the interval and rotation
     * checks and leaves timeLastSuccess and totalShowTimes unchanged.
     */
    public void show(String showPlace) {// 指定地点展示
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show interstitial with showPlace:"
                + showPlace);
        boolean isShowSuccess = false;
        if (showPlace == null || showPlace.equals(""))
            show();
        for (int i = 0; i < totalAdsCount; i++) {
            if (mAdConfigs[i] != null) {
                if (mAdConfigs[i].checkShowPlace(showPlace))
                    if (mAds != null && mAds[i] != null && mAds[i].isLoaded() && mAds[i].show()) {
                        isShowSuccess = true;
                        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
                                "show interstitial success showPlace:" + showPlace);
                        break;
                    }
            }
        }
        if (!isShowSuccess)
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
                    "show interstitial failed showPlace:" + showPlace);
    }

    /**
     * num is the 1-based count of Admob entries seen so far; every created Admob slot with num
     * greater than index has show() called on it, without a loaded check. Example: with Admob at
     * slots 0, 2 and 3 and index 1, slots 2 and 3 are both shown.
     */
    public void showAdmob(int index) {
        int num = 0;
        for (int i = 0; i < totalAdsCount; i++) {
            if (mAdConfigs[i] != null && (mAdConfigs[i].type == AdsType.Admob)) {
                num++;
                if (num > index && mAds != null && mAds[i] != null) {
                    mAds[i].show();
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
                            "show admob interstitial success" + index);
                }
            }
        }
    }

    /**
     * Same counting as showAdmob, over Facebook entries instead.
     */
    public void showFacebook(int index) {
        int num = 0;
        for (int i = 0; i < totalAdsCount; i++) {
            if (mAdConfigs[i] != null && (mAdConfigs[i].type == AdsType.Facebook)) {
                num++;
                if (num > index && mAds != null && mAds[i] != null) {
                    mAds[i].show();
                    DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
                            "show facebook interstitial success " + index);
                }
            }
        }
    }

    /**
     * Called by an ad when it closes; the try keeps exceptions from the listener away from the ad.
     */
    public void onInterstitialAdClosed() {
        try {
            if (listener != null)
                listener.onInterstitialAdClosed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies the listener first, then lets a pending showOnLoaded request show the ad that just
     * loaded.
     */
    public void onInterstitialAdLoaded(int index) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onInterstitialAdLoaded " + index);
        try {
            if (listener != null)
                listener.onInterstitialAdLoaded();
        } catch (Exception e) {
            e.printStackTrace();
        }
        checkShowOnLoaded(index - 1);// index is the depth, slot + 1
    }

    /**
     * The index is unused; the check covers all slots. Load state STATE_FAILED counts as failed.
     */
    public void onAdLoadFailed(int index) {
        // all interstitial ads
        boolean areAllFailed = true;// 默认所有均fail
        if (autoRequestAfterAllFailed) {
            for (int i = 0; i < totalAdsCount; i++) {
                if (mAds[i] != null && (mAds[i].getAdsLoadState() != InterstitialBase.STATE_FAILED)) {// 只要有一个不失败，就不重新加载
                    areAllFailed = false;
                    break;
                }
            }
            // Delay example: from 5 it becomes 10, 20, 40, then 60 for every later round. With no
            // network it is set to 240 after the cap, and the next round doubles that and caps it
            // back to 60 before the network check runs again.
            if (areAllFailed) {
                delayTime *= 2;
                if (delayTime > 60) {
                    delayTime = 60;
                }
                if (!isNetworkAvailable(listener.getActivity()))// 没网络的话增加延时
                    delayTime = 240;
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "all ads load failed, reload all ads in " + delayTime + " seconds");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry loads at most the first six slots, or fewer if there are fewer
                        // ads.
                        loadAllAdsCount(6);
                    }
                }, 1000 * delayTime); // delayTime秒后重新加载广告
            }
        }
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager, no active network, or any
     * exception while asking.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        if (context != null) {
            try {
                ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivity != null && connectivity.getActiveNetworkInfo() != null) {
                    isAvailable = connectivity.getActiveNetworkInfo().isAvailable();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isAvailable;
    }

    /**
     * Deadline in ms for a pending show-on-load request; 0 means none is pending.
     */
    private long showOnLoadedBefore;
    private boolean showOnLoadedCanceled;

    /**
     * If show() fails now (which also reloads every slot), arms a request that the next ad to
     * finish loading within timeout ms is shown. Example: timeout 5000 at time T sets the deadline
     * to T+5000; a load callback at T+3000 shows that ad, while one at T+6000 only clears the
     * request.
     */
    public void showOnLoaded(long timeout) {
        if (!show()) {
            setupShowOnLoaded(timeout);
        }
    }

    /**
     * Takes effect only at the next load callback, which then clears the request without showing
     * anything.
     */
    public void cancelShowOnLoaded() {
        showOnLoadedCanceled = true;
    }

    /**
     * Before creation finishes mAds is null and there is nothing to destroy.
     */
    public void destroyInterstitial() {
        // Slots are nulled after destroy, so every later loop skips them; the array itself stays
        // allocated.
        for (int i = 0; mAds != null && i < totalAdsCount; i++) {
            if (mAds[i] != null)
                mAds[i].destroy();
            mAds[i] = null;
        }
    }

    /**
     * True as soon as any created slot reports loaded; false when none does or before creation.
     */
    public boolean hasAdsReady() {
        for (int i = 0; mAds != null && i < totalAdsCount; i++) {
            if (mAds[i] != null && mAds[i].isLoaded()) {
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "hasAdsReady " + i);
                return true;
            }
        }
        return false;
    }

    /**
     * Calls load() on slots 0 to count-1, stopping at totalAdsCount. Error as well as Exception is
     * caught, so neither reaches the caller, but a throw stops the remaining slots. Before
     * creation mAds is null, and the resulting exception is caught here too.
     */
    public void loadAllAdsCount(int count) {
        try {
            for (int i = 0; i < count; i++) {
                if (i >= totalAdsCount)
                    break;
                if (mAds[i] != null)
                    mAds[i].load();
            }
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the canceled flag so that an earlier cancelShowOnLoaded doesn't affect the new
     * request.
     */
    private void setupShowOnLoaded(long timeout) {
        showOnLoadedBefore = System.currentTimeMillis() + timeout;
        showOnLoadedCanceled = false;
    }

    public void clearShowOnLoaded() {
        showOnLoadedBefore = 0;
        showOnLoadedCanceled = false;
    }

    /**
     * Every branch clears the request, so one pending request leads to at most one show. The
     * timeout check comes before the cancel check, so an expired request is dropped whether or not
     * it was canceled. The index is a slot index; an out-of-range value, such as -1 from a
     * priority of 0, skips the show but still clears the request.
     */
    public void checkShowOnLoaded(int showOnLoadedIndex) {
        if (showOnLoadedBefore != 0) {
            if (System.currentTimeMillis() > showOnLoadedBefore) {
                clearShowOnLoaded();
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show_interstitial_on_loaded timeout" + showOnLoadedIndex);
            } else if (showOnLoadedCanceled) {
                clearShowOnLoaded();
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show_interstitial_on_loaded canceled" + showOnLoadedIndex);
            } else {
                if (showOnLoadedIndex >= 0 && showOnLoadedIndex < mAds.length) {
                    if (mAds[showOnLoadedIndex] != null) {
                        mAds[showOnLoadedIndex].show();
                    }
                }
                clearShowOnLoaded();
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show_interstitial_on_loaded deferred" + showOnLoadedIndex);
            }
        }
    }
}
