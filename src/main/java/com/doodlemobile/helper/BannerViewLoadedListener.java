/*
 * Lets the host place a loaded banner view itself instead of it being added to the activity.
 */
package com.doodlemobile.helper;

import android.view.View;

public interface BannerViewLoadedListener {
    void onBannerViewLoaded(String unitId, View view);
}
