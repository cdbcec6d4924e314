/*
 * Width and height pair; BANNER is (0, 0) and SMART_BANNER is (1, 1).
 */
package com.doodlemobile.helper;

public class BannerSize {
	public int width, height;
	public BannerSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

    public static final BannerSize BANNER = new BannerSize(0, 0);
    public static final BannerSize SMART_BANNER = new BannerSize(1, 1);
}
