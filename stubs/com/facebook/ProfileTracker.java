/*
 * Stand-in for the Facebook SDK's ProfileTracker: this stand-in never sets a current Profile, so a
 * tracker never hears a change and tracking has nothing to register with.
 */
package com.facebook;

public abstract class ProfileTracker {
	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	public void startTracking() {
	}

	public void stopTracking() {
	}
}
