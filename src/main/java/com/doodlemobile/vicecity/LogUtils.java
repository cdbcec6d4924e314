/*
 * Writes warning-level log lines under fixed tags for general and purchase messages.
 */
package com.doodlemobile.vicecity;

import android.util.Log;

public class LogUtils {
	public static void out(String message) {
		Log.w("doodle", message);
	}
    public static void purchase(String message) {
        Log.w("purchase", message);
    }
}
