/*
 * Stand-in for Google sign-in's GoogleSignIn. The sign-in intent (see GoogleSignInClient) goes to
 * SignInActivity with the requested server client id in the String extra EXTRA_SERVER_CLIENT_ID; its
 * result carries the account in the String extras EXTRA_ID "id" and EXTRA_ID_TOKEN "idToken".
 * getSignedInAccountFromIntent gives that account, or an ApiException (SIGN_IN_CANCELLED) when the
 * result carries none (cancelled, null intent, empty id).
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
	public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId", EXTRA_ID = "id", EXTRA_ID_TOKEN = "idToken";
	static final int SIGN_IN_CANCELLED = 12501;

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity, options);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || TextUtils.isEmpty(data.getStringExtra(EXTRA_ID)))
			return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
		return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_ID_TOKEN)), null);
	}
}
