/*
 * Stand-in for the Facebook SDK's ShareDialog: this stand-in has no share screen, so it can show no
 * content and a registered share callback is never called.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;

public class ShareDialog {
	public ShareDialog(Activity activity) {
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
	}

	public static boolean canShow(Class<?> contentType) {
		return false;
	}
}
