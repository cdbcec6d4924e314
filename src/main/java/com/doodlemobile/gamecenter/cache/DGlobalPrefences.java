/*
 * Keeps app-wide settings in one private SharedPreferences file, loading several into static
 * fields when the constructor runs and writing each change straight back with commit(). The
 * constructor must run before any static setter or preference-reading getter, since they all use
 * mContext, which stays null until then. Some getters return values cached at construction, while
 * others read the file on every call. The class also reports the default time zone offset and
 * tracks a daily bonus streak from a server time given in seconds.
 */
package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.TimeZone;

public class DGlobalPrefences {

    private static final String KEY_ISFIRSTOPEN = "isfirstopen";
    private static final String KEY_APPVERSIONCODE = "appversioncode";
    private static final String KEY_APPVERSIONNAME = "appversionname";

    private static final String KEY_LASTSAVED_SERVERTIME = "lastsavedservertime";
    private static final String KEY_LASTSAVED_LOCALTIME = "lastsavedlocaltime";
    private static final String KEY_LASTSAVED_RUNNINGTIME = "lastsavedrunningtime";
    private static final String KEY_LASTSAVED_NETWORKAVILABLE = "lastsavednetworkavilable";

    private static final String KEY_USERCOUNTRY = "usercountry";
    private static final String KEY_USERCOUNTRY_CACHE_CONTROL = "usercountrycachecontrol";
    private static final String KEY_USERCOUNTRY_LAST_MODIFIDE = "usercountrylastmodified";

    private static final String KEY_FULLSCREENGAME = "fullscreengame";
    private static final String KEY_MOREGAMESCACHETIME = "moregamescachetime";
    private static final String KEY_MOREGAMESSHOULDUPDATE = "moregamesshouldupdate";
    private static final String KEY_MOREGAMESUPDATE = "moregamesupdatetime";

    private static final String KEY_CONSUMORDERID = "consumorderid";
    private static final String KEY_WRITE_EXTERNAL_STORAGE = "writeexternalstorage";

    private static final String BONUS_COUNT = "BonusCount";
    private static final String BONUS_TIME = "BonusTime";

    private static final String FILE_DM_PREFERENCES = ".dmgames_prefs";
    private static Context mContext;
    /**
     * Query-string suffix that sets a referrer with utm_source, its '=' URL-encoded as %3D.
     */
    public static final String FStail = "&referrer=utm_source%3DFS_";
    public static final String FVtail = "&referrer=utm_source%3DFV_";

    /**
     * DAY is in seconds and is used to turn server times into day numbers; HOUR is in milliseconds
     * and is used with TimeZone raw offsets.
     */
    private static final long DAY = 86400; // 24 * 60 * 60 seconds
    private static final int HOUR = 1000 * 60 * 60;

    /**
     * Reset to 0 by each constructor call.
     */
    public static long serverTime;

    private static String mConsumOrderId = "";
    private static boolean mbWRITE_EXTERNAL_STORAGE = false;
    private static boolean mFirstOpen = true;
    private static Integer mAppVersionCode = -1;
    private static String mAppVersionName = null;
    private static long mMoreGamesCacheTime = -1l;
    private static boolean mIsMoreGamesShouldReload = false;
    private static int mFullScreenShowTimes = 0;
    private static String mMoreGamesUpdateTime = null;
    /**
     * Number of consecutive days claimed in the current streak; it is stored with bonusTime, the
     * server time in seconds when the streak began.
     */
    private static int bonusCount;
    private static long bonusTime;

    /**
     * Rebuilds every cached static field from the preferences file, so a second instance
     * overwrites the state left by the first.
     */
    public DGlobalPrefences(Context context) {
        if (context == null) {
            throw new RuntimeException(
                    "SharedPreferences init failed: context can't be null");
        }
        mContext = context;

        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);

        mFirstOpen = mPrefs.getBoolean(KEY_ISFIRSTOPEN, true);
        // True on the app's first launch only: false is stored for every later one.
        if (DGlobalPrefences.isFirstOpen()) {
            mPrefs.edit().putBoolean(KEY_ISFIRSTOPEN, false).commit();
        }

        // A value of -1 means no version code has been stored yet.
        mAppVersionCode = mPrefs.getInt(KEY_APPVERSIONCODE, -1);
        mAppVersionName = mPrefs.getString(KEY_APPVERSIONNAME, null);

        mMoreGamesCacheTime = mPrefs.getLong(
                DGlobalPrefences.KEY_MOREGAMESCACHETIME, -1L);
        mIsMoreGamesShouldReload = mPrefs.getBoolean(
                DGlobalPrefences.KEY_MOREGAMESSHOULDUPDATE, false);
        mMoreGamesUpdateTime = mPrefs
                .getString(DGlobalPrefences.KEY_MOREGAMESUPDATE, null);

        bonusCount = mPrefs.getInt(DGlobalPrefences.BONUS_COUNT, 0);
        bonusTime = mPrefs.getLong(DGlobalPrefences.BONUS_TIME, 0);

        serverTime = 0;

    }

    public static void setIsFirstOpen(boolean isFirstOpen) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mFirstOpen = isFirstOpen;
        mPrefs.edit().putBoolean(KEY_ISFIRSTOPEN, mFirstOpen).commit();
    }

    public static boolean isFirstOpen() {
        return mFirstOpen;
    }

    public static int getAppVersionCode() {
        return mAppVersionCode;
    }

    public static void setAppVersionCode(int appversioncode) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mAppVersionCode = appversioncode;
        mPrefs.edit().putInt(KEY_APPVERSIONCODE, mAppVersionCode).commit();
    }

    public static String getAppVersionName() {
        return mAppVersionName;
    }

    public static void setAppVersionName(String appversionname) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mAppVersionName = appversionname;
        mPrefs.edit().putString(KEY_APPVERSIONNAME, mAppVersionName).commit();
    }

    public static long getMoreGamesCacheTime() {
        return mMoreGamesCacheTime;
    }

    public static void setMoreGamesCacheTime(long moregamescachetime) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mMoreGamesCacheTime = moregamescachetime;
        mPrefs.edit()
                .putLong(KEY_MOREGAMESCACHETIME, mMoreGamesCacheTime)
                .commit();
    }

    public static void setMoreGamesReload(boolean bool) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(KEY_MOREGAMESSHOULDUPDATE, bool).commit();
        mIsMoreGamesShouldReload = bool;
    }

    public static boolean getMoreGamesReload() {
        return mIsMoreGamesShouldReload;
    }

    public static void setMoreGamesUpdateTime(String time) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mPrefs.edit().putString(KEY_MOREGAMESUPDATE, time).commit();
    }

    public static String getMoreGamesUpdateTime() {
        return mMoreGamesUpdateTime;
    }

    /**
     * The package name is used directly as the preference key, so it shares the file's key space
     * with the fixed KEY_ constants.
     */
    public static void setFullScreenShowTimes(String packagename, int times) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mPrefs.edit().putInt(packagename, times).commit();
    }

    public static int getFullScreenShowTimes(String packagename) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 for a package with no stored count.
        mFullScreenShowTimes = mPrefs.getInt(packagename, 0);
        return mFullScreenShowTimes;
    }

    public static void setConsumOrderId(String orderid) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mPrefs.edit().putString(KEY_CONSUMORDERID, orderid).commit();
    }

    public static String getConsumOrderId() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        // Returns null when no order id has been saved, not the field's initial empty string.
        mConsumOrderId = mPrefs.getString(KEY_CONSUMORDERID, null);
        return mConsumOrderId;
    }

    public static void setPermission_WRITE_EXTERNAL_STORAGE(boolean flag) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mPrefs.edit().putBoolean(KEY_WRITE_EXTERNAL_STORAGE, flag).commit();
    }

    public static boolean getPermission_WRITE_EXTERNAL_STORAGE() {
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        mbWRITE_EXTERNAL_STORAGE = mPrefs.getBoolean(KEY_WRITE_EXTERNAL_STORAGE,
                false);
        return mbWRITE_EXTERNAL_STORAGE;
    }

    public static int GetTimeZone() {
        TimeZone time_zonex = TimeZone.getDefault();

        // Integer division truncates any fractional hour, so a +5:30 zone gives 19800000 / 3600000
        // = 5. The raw offset leaves out daylight saving.
        int time_zone = time_zonex.getRawOffset() / HOUR;
        System.out.println("time_zone: " + time_zone + "  "
                + "Unix TimeStamp: " + System.currentTimeMillis());
        return time_zone;

    }

    public static int GetTimeZoneOffsetSecond() {
        TimeZone time_zonex = TimeZone.getDefault();
        return time_zonex.getRawOffset() / 1000;
    }

    public static int GetTimeZoneOffsetMills() {
        TimeZone time_zonex = TimeZone.getDefault();
        return time_zonex.getRawOffset();
    }

    public static int GetBonusAlreadyGet() {
        return bonusCount;
    }

    /**
     * daySpan counts calendar-day boundaries, in UTC seconds, since the streak start. The result
     * is 0 when the streak has lapsed, (bonusCount + 1) % 7 when today is the next day due, and -1
     * otherwise, including a serverTime of -1. Example: bonusTime 0, bonusCount 2, serverTime
     * 3*86400+100 gives daySpan 3 = 2+1, so the result is 3. On a fresh install bonusTime is 0, so
     * daySpan is very large and the result is 0.
     */
    public static int GetBonusDayCount(long serverTime) {
        int rstdays = -1;

        long timeNow = serverTime;
        if (timeNow != -1) {
            long daySpan = (timeNow / DAY) - (bonusTime / DAY);
            if (daySpan > bonusCount + 1) {
                rstdays = 0;
            } else if (daySpan == bonusCount + 1) {
                rstdays = (bonusCount + 1) % 7;
            }
        }
        return rstdays;
    }

    /**
     * Uses the same daySpan rule as GetBonusDayCount, so calling it after that method applies the
     * reward the method reported. A lapsed streak restarts with count 0 and bonusTime set to now,
     * while the next due day increments the count. Any other day, and a serverTime of -1, changes
     * nothing.
     */
    public static void SetBonusDay(long serverTime) {
        long timeNow = serverTime;
        SharedPreferences mPrefs = mContext.getSharedPreferences(
                FILE_DM_PREFERENCES, Context.MODE_PRIVATE);
        if (timeNow != -1) {
            long daySpan = (timeNow / DAY) - (bonusTime / DAY);
            Log.e("123", "daySpan: " + daySpan);
            if (daySpan > bonusCount + 1) {
                bonusCount = 0;
                bonusTime = timeNow;
                mPrefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
                mPrefs.edit().putLong(BONUS_TIME, bonusTime).commit();
            } else if (daySpan == bonusCount + 1) {
                bonusCount++;
                mPrefs.edit().putInt(BONUS_COUNT, bonusCount).commit();
            }

        }
    }
}
