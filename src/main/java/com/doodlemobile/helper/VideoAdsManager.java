/*
 * Builds one rewarded video ad object for each configured slot, shows them in turn and reloads the
 * ones that are not ready. The constructor schedules createAllAds on a Handler delay, and only
 * when DoodleAds.DELAY_CreateVideoAds is true. Until that runs, totalAdsCount is 0, so every loop
 * here does nothing and isVideoAdsReady returns false. createAllAds fills mAds in the same order
 * as mAdConfigs, so index i names the same slot in both arrays, and most methods read the two
 * together. showVideoAds starts its scan at the shared showTimes index and calls reloadAllVideoAds
 * when no slot could be shown.
 */
package com.doodlemobile.helper;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import java.lang.reflect.Method;

public class VideoAdsManager {

    private final static String TAG = "VideoAdsManager ";

    private DoodleAdsListener listener;
    private DAdsConfig[] mAdConfigs;
    /**
     * Bounds every slot loop. It stays 0 until createAllAds reads the configs. It then keeps the
     * full config length even if creation stops early, which is why each loop null-checks its mAds
     * entry.
     */
    private int totalAdsCount = 0;

    /**
     * Time in milliseconds of the last successful show; showVideoAds measures its minimum gap from
     * this value.
     */
    public long timeLastSuccess = 0;
    /**
     * Minimum gap in milliseconds between a successful show and the next accepted showVideoAds
     * call.
     */
    public static long TIME_MIN_SHOW_INTERVAL = 200;
    /**
     * Indexed by the result code of createAllAds. Entry 0 stands for success and is never toasted.
     */
    private static String[] videoErrMsg = {"OK", "UnityAds Error, no placement.",
            "Admob Error, com.google.android.gms.ads.APPLICATION_ID" +
                    " not-found in AndroidManifest.",
            "Admob Error, google play services version is not correct, use "
                    + "17.2.0" + ".",
            "Admob Error, multi admob reward must use mediation-admobhigh-x.jar!",
            "Jar Error, Missing mediation-xxx.jar."
    };

    /**
     * Parallel to mAdConfigs. An entry stays null when its config is null, its type has no class,
     * or creation returned before reaching it.
     */
    private VideoAdsBase[] mAds;
    /**
     * Index where the next showVideoAds scan begins; it is kept in the range 0 to totalAdsCount -
     * 1.
     */
    private int showTimes = 0;


    // 是否admob版本过低
    public static boolean AdmobVersionLow = true;

    public VideoAdsManager(DoodleAdsListener _listener) {
        listener = _listener;
        // 创建所有具备的视频广告
        totalAdsCount = 0;

        // new Handler() binds to the Looper of the constructing thread, so the constructor must
        // run on a thread that has one, such as the main thread.
        if (DoodleAds.DELAY_CreateVideoAds == true) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int flag = createAllAds();
                    // Only codes 1 to 5 are toasted. For example, flag 2 toasts videoErrMsg[2],
                    // the missing application id message, while 0 means creation went through
                    // every slot.
                    if (flag > 0 && flag < videoErrMsg.length)
                        DoodleAds.toastError(videoErrMsg[flag]);
                }
            }, DoodleAds.TIME_VIDEOADS_DELAY);
        }
    }

    private int createAllAds() {
        // If getVideoAdsConfigs throws or returns null, the exception is printed, totalAdsCount
        // stays 0, no slot is created and 0 is returned.
        try {
            mAdConfigs = listener.getVideoAdsConfigs();
            totalAdsCount = mAdConfigs.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (totalAdsCount > 0) {
            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " create video ads " + totalAdsCount);
            mAds = new VideoAdsBase[totalAdsCount];
            int admobAdCount = 0;
            for (int i = 0; i < mAdConfigs.length; i++) {
                mAds[i] = null;
                if (mAdConfigs[i] == null)
                    continue;
                String className = null;
                if (mAdConfigs[i].type == AdsType.UnityAds) {
                    className = "com.doodlemobile.helper.VideoUnityAdsSingle";
                    // A Unity slot without a placement ends creation with code 1 before its object
                    // is built, and all later slots stay null.
                    if (mAdConfigs[i].placement == null
                            || mAdConfigs[i].placement.equals("")) {
                        return 1;
                    }
                } else if (mAdConfigs[i].type == AdsType.Admob) {
                    className = "com.doodlemobile.helper.VideoAdmobSingle";
                    admobAdCount++;
                    // The manifest checks below run only from the second Admob slot onward; a
                    // single Admob slot is never checked.
                    if (admobAdCount > 1) {
                        // 从第二个Admob广告起检查id和版本
                        ApplicationInfo ai = null;
                        try {
                            ai = listener
                                    .getActivity()
                                    .getPackageManager()
                                    .getApplicationInfo(
                                            listener.getActivity()
                                                    .getPackageName(),
                                            PackageManager.GET_META_DATA);
                            String value = ai.metaData
                                    .getString("com.google.android.gms.ads.APPLICATION_ID");
                            if (value == null || value.equals("")) {
                                return 2;
                            }
                            // Bundle.getInt returns 0 when the key is absent, so a missing version
                            // entry also fails the comparison below and returns 3.
                            int googleServiceVersion = ai.metaData.getInt(
                                    "com.google.android.gms.version");

                            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG,
                                    " admob version= " + googleServiceVersion);
                            if (googleServiceVersion < 12451000) {
                                return 3;
                            }
                        } catch (Exception e) {
                            // Any failure while reading the metadata, such as a null metaData
                            // bundle, is printed, and the slot is still created.
                            e.printStackTrace();
                        }
                    }
                } else if (mAdConfigs[i].type == AdsType.Vungle) {
                    className = "com.doodlemobile.helper.VideoVungleSingle";
                } else if (mAdConfigs[i].type == AdsType.IronSource) {
                    // IronSource needs SDK_Version 11 or higher, and Facebook needs 17 or higher.
                    // Below that, className stays null and only an error is logged.
                    if (DoodleAds.SDK_Version >= 11)
                        className = "com.doodlemobile.helper.VideoIronSourceSingle";
                } else if (mAdConfigs[i].type == AdsType.Facebook) {
                    if (DoodleAds.SDK_Version >= 17)
                        className = "com.doodlemobile.helper.VideoFacebookSingle";
                }
                try {
                    if (className != null) {
                        // Looks the class up by name, takes the instance from
                        // DoodleAds.reflectCreate, then invokes its public init(DAdsConfig,
                        // DoodleAdsListener). Any exception, including a failed cast to
                        // VideoAdsBase, returns 5 and leaves this slot and all later ones null.
                        Class<?> adClass = Class.forName(className);
                        Object adObject = DoodleAds.reflectCreate(className);
                        Method initMethod = adClass.getMethod("init", DAdsConfig.class,
                                DoodleAdsListener.class);
                        initMethod.invoke(adObject, mAdConfigs[i], listener);
                        mAds[i] = (VideoAdsBase) adObject;
                        // Depth is one-based: slot 0 gets depth 1, slot 2 gets depth 3.
                        mAds[i].depth = i + 1;  // 深度从1开始
                        mAds[i].manager = this;
                    } else
                        DoodleAds.logError(DoodleAds.LogMainTitle, " create videoads failed! "
                                + mAdConfigs[i].type, "ClassNotFound");
                } catch (Exception e) {
                    e.printStackTrace();
                    return 5;
                }
                // This check runs after the slot is built. With the flag true, the second Admob
                // slot therefore exists, later slots stay null, and 4 is returned.
                if (admobAdCount > 1 && AdmobVersionLow == true) {
                    return 4;
                }
            }
        }
        return 0;
    }

    // 广告的展示策略是轮流，如果上次展示了0位置的，这次优先从1位置开始展示
    public void showVideoAds() {
        showVideoAds(null);
    }

    public void showVideoAds(String showPlace) {
        long currentTime = System.currentTimeMillis();
        // For example, if the last success was at 1000 and this call comes at 1150, the gap of 150
        // is under 200, so the call is rejected and only logged.
        if (currentTime - timeLastSuccess >= TIME_MIN_SHOW_INTERVAL) {
            boolean isShow = false;
            for (int j = 0; j < totalAdsCount; j++) {
                // Scans every slot once, starting at showTimes. With 3 slots and showTimes 1, the
                // order tried is 1, 2, 0.
                int i = (showTimes + j) % totalAdsCount;

                // 检测广告是不是符合ShowPlace条件
                if ((showPlace == null)
                        || (mAdConfigs[i] != null && mAdConfigs[i].checkShowPlace(showPlace))
                        ) {
                    if (mAds[i] != null
                            && mAds[i].IsVideoAdsReady(mAdConfigs[i].placement)) {
                        // Only a true result counts as shown; a false result moves the scan on to
                        // the next slot.
                        if (mAds[i].ShowRewardVideoAds(mAdConfigs[i].placement) == true) {
                            DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show VideoAds success depth="
                                    + i + "  start=" + showTimes);
                            // Only RoundRobin moves the start index. With 3 slots, a start of 2
                            // becomes 0, so the next call tries a different slot first.
                            if (DoodleAds.videoShowStrategy == DoodleAds.VideoShowStrategy.RoundRobin)
                                showTimes = (showTimes + 1) % totalAdsCount;
                            isShow = true;
                            timeLastSuccess = currentTime;
                            break;
                        }
                    }
                }
            }
            // 如果都失败了，直接reload，
            if (isShow == false) {
                // Also reached when totalAdsCount is 0 or no slot matches showPlace. A call
                // rejected by the interval gate never gets here.
                DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "show VideoAds failed");
                reloadAllVideoAds();
            }
        } else {
            DoodleAds.logError(DoodleAds.LogMainTitle, TAG," show videoAds is called!" +
                    " but too short time now=" + currentTime + "  last=" + timeLastSuccess + " " +
                    TIME_MIN_SHOW_INTERVAL);
        }
    }

    /**
     * Returns true at the first slot that matches showPlace and is ready, using the same matching
     * rule as showVideoAds. It applies no interval gate and no rotation.
     */
    public boolean isVideoAdsReady(String showPlace) {
        for (int i = 0; i < totalAdsCount; i++) {
            // 检测广告是不是符合ShowPlace条件
            if ((showPlace == null)
                    || (mAdConfigs[i] != null && mAdConfigs[i].checkShowPlace(showPlace))
                    ) {
                if (mAds[i] != null
                        && mAds[i].IsVideoAdsReady(mAdConfigs[i].placement))
                    return true;
            }
        }
        return false;
    }

    /**
     * Passing totalAdsCount as the depth covers every slot.
     */
    public void reloadAllVideoAds() {
        // 默认从0个开始
        loadVideoAds(totalAdsCount);
    }

    /**
     * Loads slots 0 to depth - 1 on the UI thread. For example, depth 2 with 4 slots loads only
     * slots 0 and 1, and only those not already ready. totalAdsCount is read when the Runnable
     * runs, not when it is posted.
     */
    public void loadVideoAds(final int depth) {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, "load allVideoAds depth<"
                + depth);
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 重新加载0~depth-1
                for (int i = 0; i < depth && i < totalAdsCount; i++) {
                    // Ready slots are skipped so that an ad already loaded is not requested again.
                    if (mAds[i] != null && mAdConfigs[i] != null)
                        if (mAds[i].IsVideoAdsReady(mAdConfigs[i].placement) == false) {
                            mAds[i].LoadVideoAds(mAdConfigs[i].placement);
                        }
                }
            }
        });
    }

    public void onResume() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onResume");
        for (int i = 0; i < totalAdsCount; i++) {
            // A non-null mAds entry is only set when its config is non-null, so reading the type
            // here cannot hit a null config. Only Admob and Facebook slots receive resume and
            // pause.
            if (mAds[i] != null
                    && (mAdConfigs[i].type == AdsType.Admob
                    || mAdConfigs[i].type == AdsType.Facebook))
                mAds[i].onResume();
        }
    }

    public void onPause() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onPause");
        for (int i = 0; i < totalAdsCount; i++) {
            if (mAds[i] != null
                    && (mAdConfigs[i].type == AdsType.Admob
                    || mAdConfigs[i].type == AdsType.Facebook))
                mAds[i].onPause();
        }
    }

    public void onDestroy() {
        DoodleAds.logInfo(DoodleAds.LogMainTitle, TAG, " onDestroy");
        // Every created slot is destroyed, whatever its type.
        for (int i = 0; i < totalAdsCount; i++) {
            if (mAds[i] != null)
                mAds[i].onDestroy();
        }
    }
}
