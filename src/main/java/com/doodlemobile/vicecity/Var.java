package com.doodlemobile.vicecity;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * Values shared by MainActivity and its helpers: the billing SKUs Unity hands in, and the place of
 * the feature view.
 */
public class Var {
	/**
	 * Set by internalCreateBilling before billing is created; PurchaseHelper makes one Goods each.
	 */
	public static String[] coinSkus = new String[0];

	/**
	 * The feature view's bar at the bottom centre of the display, as the msg.obj of Platform's
	 * feature-view message. Worked out by CheckIds.
	 */
	public static Rect FEATURE_VIEW_RECT_BOTTOM_CENTER = new Rect();

	/**
	 * Works out the values that depend on the activity's display. For example a 480x800 display
	 * gives the bar (0,720,480,800): as wide as the shorter side, a sixth of that high.
	 */
	public static void CheckIds(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		int left = (dm.widthPixels - width) / 2;
		FEATURE_VIEW_RECT_BOTTOM_CENTER = new Rect(left, dm.heightPixels - width / 6, left + width,
				dm.heightPixels);
	}
}
