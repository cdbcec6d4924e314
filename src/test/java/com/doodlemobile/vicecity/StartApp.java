package com.doodlemobile.vicecity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FeatureServer;

/**
 * The start command (see README): does the host's part only. It gives the device an id, starts the
 * feature-server stand-in, points the app at it, brings MainActivity up in Robolectric, runs the
 * main looper until the full-screen promotion is ready (10 s at most) and the ads have loaded,
 * then prints what the game received and what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		FeatureServer server = FeatureServer.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		long end = System.currentTimeMillis() + 10000;
		while (activity.internalGetTimeLeft() != -1 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		System.out.println("== what the game received (UnityPlayer.UnitySendMessage)");
		synchronized (UnityPlayer.sentMessages) {
			for (String[] m : UnityPlayer.sentMessages)
				System.out.println(m[0] + "." + m[1] + "(\"" + m[2] + "\")");
		}
		System.out.println("== what shows");
		print(activity.getWindow().getDecorView(), "");
		System.out.println("time left " + activity.internalGetTimeLeft() + ", server time "
				+ activity.internalGetServerTime() + ", video ready " + activity.internalIsVideoAdsReady());
		server.stop();
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		String text = v instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) v).getText() + "\"" : "";
		String id = v.getId() != View.NO_ID && (v.getId() >>> 24) != 0 ? " " + v.getResources().getResourceEntryName(v.getId()) : "";
		System.out.println(indent + v.getClass().getSimpleName() + id + text);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
