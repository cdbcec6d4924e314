/*
 * Stand-in for the Facebook SDK's CallbackManager: hands the login activity's result (request code
 * LOGIN_REQUEST, see login.LoginManager) to the login callback registered on it.
 * The result of the login activity (login.LoginActivity) carries the user in these Intent extras:
 *   EXTRA_USER_ID "user_id", EXTRA_NAME "name", EXTRA_TOKEN "token" (Strings),
 *   EXTRA_PERMISSIONS "permissions" (ArrayList<String> of granted permissions, may be absent).
 * RESULT_OK with a user id and token: the token becomes current and the callback's onSuccess gets it;
 * RESULT_CANCELED: onCancel; RESULT_OK without a user: onError.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.HashSet;

public class CallbackManager {
	public static final int LOGIN_REQUEST = 7301;
	public static final String EXTRA_USER_ID = "user_id", EXTRA_NAME = "name", EXTRA_TOKEN = "token",
			EXTRA_PERMISSIONS = "permissions";
	/** Set by LoginManager.registerCallback. */
	public FacebookCallback<LoginResult> loginCallback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST || loginCallback == null)
			return false;
		if (resultCode == Activity.RESULT_CANCELED) {
			loginCallback.onCancel();
		} else if (data == null || TextUtils.isEmpty(data.getStringExtra(EXTRA_USER_ID)) || data.getStringExtra(EXTRA_TOKEN) == null) {
			loginCallback.onError(new FacebookAuthorizationException("login gave no user"));
		} else {
			ArrayList<String> p = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
			AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID),
					data.getStringExtra(EXTRA_NAME), p == null ? new HashSet<String>() : new HashSet<>(p));
			AccessToken.setCurrentAccessToken(token);
			loginCallback.onSuccess(new LoginResult(token));
		}
		return true;
	}
}
