/*
 * Stand-in for the Facebook SDK's LoginManager: a login starts LoginActivity for a result under
 * CallbackManager.LOGIN_REQUEST, asking for the permissions in the ArrayList<String> extra
 * CallbackManager.EXTRA_PERMISSIONS; the CallbackManager registered here gets the result. logOut
 * clears the current token (trackers hear it only if there was one).
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
	private static LoginManager instance;

	public static LoginManager getInstance() {
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		callbackManager.loginCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(activity, permissions);
	}

	private void logIn(Activity activity, Collection<String> permissions) {
		activity.startActivityForResult(new Intent(activity, LoginActivity.class)
				.putStringArrayListExtra(CallbackManager.EXTRA_PERMISSIONS, new ArrayList<>(permissions)),
				CallbackManager.LOGIN_REQUEST);
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
