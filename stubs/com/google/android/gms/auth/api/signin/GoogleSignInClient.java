/*
 * Stand-in for Google sign-in's GoogleSignInClient: getSignInIntent is an intent for a result to
 * SignInActivity (see GoogleSignIn for its extras). The stand-in keeps no signed-in account, so
 * signOut has nothing to clear and gives a completed task.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	private final Activity activity;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
		this.activity = activity;
		this.options = options;
	}

	public Intent getSignInIntent() {
		return new Intent(activity, SignInActivity.class)
				.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId);
	}

	public Task<Void> signOut() {
		return new Task<>(null, null);
	}
}
