package com.doodlemobile.vicecity;

import android.util.Log;

public class LogUtils {
	/**
	 * Writes a warning under the tag "doodle".
	 */
	public static void out(String xx) {
		Log.w("doodle", xx);
	}
    public static void purchase(String xx) {
        Log.w("purchase", xx);
    }
}
