package com.doodlemobile.gamecenter.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key/value cache in the private "dmcache" SharedPreferences file.
 */
public class PreferencesCache {
	private static final String FILE_CACHE = "dmcache";
	private SharedPreferences mPrefs;

	private PreferencesCache(Context context) {
		mPrefs = context.getSharedPreferences(FILE_CACHE, Context.MODE_PRIVATE);
	}

	/**
	 * A fresh wrapper each time, so it always reads the given context's file.
	 */
	public static PreferencesCache getInstance(Context context) {
		return new PreferencesCache(context);
	}

	public boolean isExist(String key) {
		return mPrefs.contains(key);
	}

	public boolean getBoolean(String key) {
		return mPrefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).commit();
	}

	public String getString(String key) {
		return mPrefs.getString(key, null);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	public void delete(String key) {
		mPrefs.edit().remove(key).commit();
	}
}
