package com.doodlemobile.gamecenter;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Facts about the device that the feature server's requests carry, read through Platform's activity.
 */
public class DoodleMobileAnaylise {
	/**
	 * 1 for an app, 0 for a game; Platform.onCreate sets it, ExternalStorageIO picks its folder by it.
	 */
	public static int gAppType = 0;

	private static final String DM_NAMESPACE = "com.doodlemobile";

	public static String getDeviceId_static() {
		return Settings.Secure.getString(Platform.getActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getLanguage_static() {
		return Locale.getDefault().getLanguage();
	}

	public static String getLocale_static() {
		return Locale.getDefault().toString();
	}

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * The installed packages of the publisher's namespace, joined with ",".
	 */
	public static String getAllInstalledDMPkgName() {
		StringBuilder names = new StringBuilder();
		for (PackageInfo info : Platform.getActivity().getPackageManager().getInstalledPackages(0)) {
			if (info.packageName.startsWith(DM_NAMESPACE)) {
				if (names.length() > 0)
					names.append(',');
				names.append(info.packageName);
			}
		}
		return names.toString();
	}
}
