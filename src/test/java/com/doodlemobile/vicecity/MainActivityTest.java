/*
 * Builds MainActivity through a Robolectric controller with FeatureServer running and checks the
 * parts of the Unity bridge that need no billing: start-up and lifecycle through Platform, the
 * storage permission flow and its notice, device and locale facts, persisted ads-free state,
 * sharing, toasts, alarms and immersive mode. Each test gets a fresh, fully set-up activity, and
 * UnityPlayer's recorded messages are cleared first. Most calls post their work to the main
 * looper, so the tests idle it before looking at toasts, started intents or dialogs.
 */
package com.doodlemobile.vicecity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Locale;

import standin.FeatureServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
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
		server.stop();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startRunsOnCreateToItsEndAndTheLifecycleThroughPlatform() {
		assertSame(activity, UnityPlayer.currentActivity);
		// onCreate hands the activity both to UnityPlayer and to Platform.
		assertSame(activity, Platform.getActivity());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fake_loading).getVisibility());
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Start-up asks for the storage permission, with no other permission requested before it.
		assertEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		// Var.CheckIds ran during start-up, so the feature-view rect is set.
		assertFalse(Var.FEATURE_VIEW_RECT_BOTTOM_CENTER.isEmpty());
		controller.pause().stop().destroy();
		// Destroying the activity clears Platform's reference to it.
		assertNull(Platform.getActivity());
	}

	@Test
	public void storagePermissionIsStoredAndTheNoticeShowsOnceAfterADenial() {
		activity.onRequestPermissionsResult(1, new String[]{STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		assertTrue(DGlobalPrefences.getPermission_WRITE_EXTERNAL_STORAGE());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A denial while the rationale should be shown stores false and opens the "Notice" dialog,
		// whose positive button asks for the permission again.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
		activity.onRequestPermissionsResult(1, new String[]{STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		assertFalse(DGlobalPrefences.getPermission_WRITE_EXTERNAL_STORAGE());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notice", shadowOf(notice).getTitle().toString());
		Object firstAsk = shadowOf(activity).getLastRequestedPermission();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNotSame(firstAsk, shadowOf(activity).getLastRequestedPermission());

		ShadowAlertDialog.reset();
		activity.onRequestPermissionsResult(1, new String[]{STORAGE},
				new int[]{PackageManager.PERMISSION_DENIED});
		// The notice appears only once: after the reset, a second denial opens no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void batteryStateIsAPercentageOrFiftyWithoutData() {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle();
		// level 45 on scale 50 gives 45 × 100 / 50 = 90 percent.
		assertEquals(90, activity.internalGetBatteryState());
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45));
		idle();
		// Without a scale the state falls back to 50.
		assertEquals(50, activity.internalGetBatteryState());
	}

	@Test
	public void ratingOpensTheMarketPageOrToastsWhenNothingHandlesIt() {
		activity.internalRating();
		idle();
		// Rating opens the store page for the app's own package.
		assertEquals("market://details?id=com.doodlemobile.vicecity",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// checkActivities(true) makes a start with no matching handler throw, so rating falls back
		// to the "Market Not Work" toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.internalRating();
		idle();
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adsFreeIsKeptAcrossStarts() {
		assertFalse(activity.internalIsAdsFree());
		activity.setAdsFree(true);
		controller.pause().stop().destroy();
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Ads-free is persisted, so the next activity reads it back, while a fresh start has no
		// small full screen ready.
		assertTrue(next.internalIsAdsFree());
		assertFalse(next.internalIsFulScreenSmallReady());
	}

	@Test
	public void shareSendsTextOrAnExistingImageAsAStream() throws Exception {
		activity.shareImage("", "Hi ", 42);
		idle();
		// An empty image path shares plain text that includes the score, and the chooser wraps the
		// intent in EXTRA_INTENT.
		Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", text.getType());
		assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("My best score is 42"));

		File image = new File(activity.getExternalFilesDir(null), "shot.png");
		Files.write(image.toPath(), new byte[] { 7, 8 });
		activity.shareImage(image.getPath(), "Hi ", 42);
		idle();
		Intent png = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", png.getType());
		Uri stream = png.getParcelableExtra(Intent.EXTRA_STREAM);
		// An existing image is shared as a content Uri, and reading that Uri through the resolver
		// returns the same bytes that were written.
		assertEquals("content", stream.getScheme());
		try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(new byte[] { 7, 8 }, in.readAllBytes());
		}
	}

	@Test
	public void toastsShowTheirTextAndIgnoreNull() {
		activity.showToastLong("long");
		idle();
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		int shown = ShadowToast.shownToastCount();
		activity.showToastShort(null);
		idle();
		// A null text shows no toast, so the count stays the same.
		assertEquals(shown, ShadowToast.shownToastCount());
	}

	@Test
	public void networkAccessFollowsTheActiveNetwork() {
		assertTrue(activity.CheckNetworkAccess());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the check reports no access.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(activity.CheckNetworkAccess());
	}

	@Test
	public void notificationAlarmReachesMyReceiverAndIsCancelledById() {
		activity.internalSetNotification(4, 5, 600, "title", "message");
		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		// Arguments 4, 5 and 600 set the trigger 7 days plus 600 minutes past todayZero, that is
		// todayZero + 604,800,000 + 36,000,000 ms, and send the intent to MyReceiver with id 1 and
		// the title.
		assertEquals(activity.todayZero() + 7 * 86400000L + 600 * 60000L, alarm.getTriggerAtMs());
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MyReceiver.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("id", -1));
		assertEquals("title", intent.getStringExtra("title"));

		activity.internalCancelNotification(4);
		// Cancelling with the same first argument, 4, removes the alarm.
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void deviceFactsFollowTheLocale() {
		Locale saved = Locale.getDefault();
		try {
			assertEquals(Build.VERSION.SDK_INT, activity.internalGetSDKVersion());
			assertEquals(Build.MODEL, activity.getModel());
			Locale.setDefault(Locale.US);
			assertTrue(activity.IsEnglishLanguage());
			assertEquals("America", activity.GetCountryServerArea());
			Locale.setDefault(Locale.GERMANY);
			assertFalse(activity.IsEnglishLanguage());
			// US counts as English and maps to America, Germany maps to Europe, and an unknown
			// country gives null.
			assertEquals("Europe", activity.GetCountryServerArea());
			Locale.setDefault(new Locale("xx", "ZZ"));
			assertNull(activity.GetCountryServerArea());
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void immersiveModeOnResumeAndFocus() {
		View content = activity.findViewById(android.R.id.content);
		assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		content.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		// Immersive sticky is set on resume, and regaining window focus sets it again after it has
		// been cleared.
		assertTrue((content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
	}
}
