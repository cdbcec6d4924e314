package com.doodlemobile.gamecenter;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;

public class DoodleMobilePublic {

	/**
	 * @return the APP's version name
	 */
	public static String getAppVersionName(){
		return DGlobalPrefences.getAppVersionName();
	}
	
	/**
	 * @return APP's version code
	 */
	public static int getAppVersionCode(){
		return DGlobalPrefences.getAppVersionCode();
	}
}
