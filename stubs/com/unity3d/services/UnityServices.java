/*
 * Stand-in for the Unity Ads SDK's UnityServices class: only the error kind handed to an
 * IUnityServicesListener.
 */
package com.unity3d.services;

public class UnityServices {
	public enum UnityServicesError {
	}
}
