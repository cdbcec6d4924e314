/* Stand-in for Google sign-in's GoogleSignInAccount: the signed-in account's id and id token. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String id, idToken;

	GoogleSignInAccount(String id, String idToken) {
		this.id = id;
		this.idToken = idToken;
	}

	public String getId() {
		return id;
	}

	public String getIdToken() {
		return idToken;
	}
}
