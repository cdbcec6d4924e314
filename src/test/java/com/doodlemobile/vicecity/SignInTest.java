package com.doodlemobile.vicecity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import standin.FeatureServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	private FeatureServer server;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() throws Exception {
		UnityPlayer.sentMessages.clear();
		server = FeatureServer.start();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void stop() {
		controller.pause().stop().destroy();
		// The current token is static; clearing it also tells any still-tracking trackers of the
		// change.
		AccessToken.setCurrentAccessToken(null);
		server.stop();
	}

	/** What Unity received since the last clear, as "method argument". */
	private List<String> sent() {
		// Idling first delivers messages the activity posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> out = new ArrayList<>();
		synchronized (UnityPlayer.sentMessages) {
			for (String[] m : UnityPlayer.sentMessages)
				out.add(m[1] + " " + m[2]);
		}
		// Cleared after reading, so each call returns only what arrived since the previous call.
		UnityPlayer.sentMessages.clear();
		return out;
	}

	/** The sign-in screen the activity started for a result. */
	private Intent request() {
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedActivityForResult removes the request it returns, so each call matches one
		// sign-in.
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Answers it, through the activity's onActivityResult. */
	private void answer(Intent request, int resultCode, Intent data) {
		shadowOf(activity).receiveResult(request, resultCode, data);
	}

	@Test
	public void facebookSignInSendsIdAndTokenAndSignOutIsHeard() {
		activity.internalFacebookSignIn();
		answer(request(), Activity.RESULT_OK, new Intent().putExtra("user_id", "42").putExtra("name", "Ann")
				.putExtra("token", "tok"));
		assertEquals(Arrays.asList("SignInFacebookSuccess 42@tok"), sent());

		activity.internalFacebookSignOut();
		// Activities that other test classes left running track the token too: only the kind counts.
		assertEquals(Collections.singleton("SignOutFacebookSuccess "), new HashSet<>(sent()));
	}

	@Test
	public void cancelledOrEmptySignInsSendNothing() {
		activity.internalFacebookSignIn();
		// A cancel from either provider sends nothing.
		answer(request(), Activity.RESULT_CANCELED, null);
		activity.googleSignIn();
		answer(request(), Activity.RESULT_CANCELED, null);
		// OK with the id left empty
		activity.internalFacebookSignIn();
		answer(request(), Activity.RESULT_OK, new Intent().putExtra("user_id", "").putExtra("token", "tok"));
		activity.googleSignIn();
		answer(request(), Activity.RESULT_OK, new Intent().putExtra("id", "").putExtra("idToken", "t"));
		assertEquals(Collections.emptyList(), sent());
	}

	@Test
	public void googleSignInSendsIdAndIdTokenForTheServerClientAndSignOutIsHeard() {
		activity.googleSignIn();
		Intent request = request();
		answer(request, Activity.RESULT_OK, new Intent().putExtra("id", "g7")
				.putExtra("idToken", request.getStringExtra("serverClientId") + ".t"));
		assertEquals(Arrays.asList("SignInGoogleSuccess g7@" + activity.getString(R.string.server_client_id) + ".t"),
				sent());

		activity.googleSignOut();
		assertEquals(Arrays.asList("SignOutGoogleSuccess "), sent());
	}
}
