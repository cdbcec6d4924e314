/*
 * Stand-in for the Facebook SDK's AccessToken: the token of the user a login gave (see CallbackManager),
 * with the user's id and name and the granted permissions. Setting the current token tells the tracking
 * AccessTokenTrackers, and only when the token really changes.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.Set;

public class AccessToken {
	private static AccessToken current;
	final String token, userId, name;
	private final Set<String> permissions;

	AccessToken(String token, String userId, String name, Set<String> permissions) {
		this.token = token;
		this.userId = userId;
		this.name = name;
		this.permissions = permissions;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken token) {
		AccessToken old = current;
		if (old == token)
			return;
		current = token;
		for (AccessTokenTracker t : new ArrayList<>(AccessTokenTracker.tracking))
			t.onCurrentAccessTokenChanged(old, token);
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public String getToken() {
		return token;
	}
}
