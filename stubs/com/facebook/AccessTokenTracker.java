/*
 * Stand-in for the Facebook SDK's AccessTokenTracker: while tracking, it hears each change of the
 * current AccessToken (AccessToken.setCurrentAccessToken calls it at once, only on a real change).
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
	static final List<AccessTokenTracker> tracking = new ArrayList<>();

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	public void startTracking() {
		if (!tracking.contains(this))
			tracking.add(this);
	}

	public void stopTracking() {
		tracking.remove(this);
	}
}
