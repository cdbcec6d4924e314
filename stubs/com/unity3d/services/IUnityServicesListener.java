/*
 * Stand-in for the Unity Ads SDK's IUnityServicesListener: told of an error of the ad service.
 */
package com.unity3d.services;

public interface IUnityServicesListener {
	void onUnityServicesError(UnityServices.UnityServicesError error, String message);
}
