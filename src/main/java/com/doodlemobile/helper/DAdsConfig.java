/*
 * Settings for one ad unit: network, id, optional placement, a showFlag that defaults to -1, and
 * named places where the ad may appear.
 */
package com.doodlemobile.helper;

public class DAdsConfig {

	public AdsType type;
	public String placement;
	public String id;
	public int showFlag = -1;
	public String[] showPlaces;

	public DAdsConfig(AdsType type, String adId) {
		this(type, adId, null, -1, null);
	}

	public DAdsConfig(AdsType type, String adId, String placement) {
		this(type, adId, placement, -1, null);
	}

	public DAdsConfig(AdsType type, String adId, String[] showPlaces) {
		this(type, adId, null, -1, showPlaces);
	}

	public DAdsConfig(AdsType type, String adId, String placement, String[] showPlaces) {
		this(type, adId, placement, -1, showPlaces);
	}

	public DAdsConfig(AdsType type, String adId, String placement, int showFlag, String[] showPlaces) {
		this.type = type;
		this.id = adId;
		this.placement = placement;
		this.showFlag = showFlag;
		this.showPlaces = showPlaces;
	}

	/**
	 * Uses an exact, case-sensitive match. A null list, null entries or a null name never match.
	 */
	public boolean checkShowPlace(String name) {
		if (showPlaces != null) {
			for (int i = 0; i < showPlaces.length; i++) {
				if (showPlaces[i] != null && showPlaces[i].equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

}
