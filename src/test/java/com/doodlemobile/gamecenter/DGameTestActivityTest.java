/*
 * Drives DGameTestActivity under Robolectric against a local FeatureServer and checks what its
 * buttons, back key and exit dialog do and what reaches Platform's listeners, read back from the
 * log that ShadowLog captures. Each test launches the activity and waits until the full-screen
 * fetch has logged its success. Before that, start gives the device an ANDROID_ID. After each
 * test, stop tears Platform down, stops the server and nulls every public field of Resources, so
 * no dialog or listener held there carries over to the next test. The view-click helper idles the
 * main looper after each click, so posted work runs before any assertion.
 */
package com.doodlemobile.gamecenter;

import static com.doodlemobile.vicecity.PromotionTest.logged;
import static com.doodlemobile.vicecity.PromotionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.TimeZone;

import standin.FeatureServer;

/** DGameTestActivity's buttons, keys and exit dialog, and Platform's listeners firing. */
@RunWith(RobolectricTestRunner.class)
public class DGameTestActivityTest {
	private FeatureServer server;
	private DGameTestActivity activity;

	@Before
	public void start() {
		// A device id is put in place before any launch; PlatformTest shows that a null ANDROID_ID
		// makes the full-screen result "-1 failed".
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "device-1");
		server = FeatureServer.start();
	}

	@After
	public void stop() throws Exception {
		Platform.onDestroy();
		server.stop();
		// Resources holds its dialogs and listeners in static fields that outlive the activity, so
		// they are reset here rather than by the activity's own teardown.
		for (Field f : Resources.class.getFields())
			f.set(null, null);
	}

	private void launch() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and
		// Platform has begun its fetch.
		activity = Robolectric.buildActivity(DGameTestActivity.class).setup().get();
		// waitFor polls the captured log until the "FullScreen" tag shows the success line; a
		// launch that never succeeds leaves the test waiting here.
		waitFor(() -> logged("FullScreen", "Result is: success"));
	}

	private void click(int id) {
		click(activity.findViewById(id));
	}

	private static void click(View v) {
		v.performClick();
		// Idling runs whatever the click posted to the main looper, so the next assertion sees its
		// result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String startedUrl() {
		// The shadow hands out each started intent once, so successive calls return successive
		// starts.
		return shadowOf(activity).getNextStartedActivity().getDataString();
	}

	private static long closes() {
		// Counts every "FullScreen Closed!" line logged so far; the count only grows within a
		// test, so the assertions check running totals such as 1 and then 2.
		return ShadowLog.getLogsForTag("FullScreen").stream().filter(l -> l.msg.equals("FullScreen Closed!")).count();
	}

	@Test
	public void buttonsShowAndHideTheFeatureViewOpenMoreGamesAndToastTheCpu() throws Exception {
		launch();
		assertTrue(logged("FullScreen", "task begin now"));
		click(R.id.show_all);
		// The feature image's parent is the bar that Platform places with
		// Var.FEATURE_VIEW_RECT_BOTTOM_CENTER.
		View bar = (View) activity.findViewById(R.id.feature_image).getParent();
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
		// These numbers fit Var.CheckIds on a 480x800 display: width 480, height 480/6 = 80, top
		// 800 - 80 = 720.
		assertEquals(720, lp.topMargin);
		assertEquals(480, lp.width);
		assertEquals(80, lp.height);
		click(R.id.show_next);
		// After show_next the feature image is gone from the view tree.
		assertNull(activity.findViewById(R.id.feature_image));

		click(R.id.moregames);
		// The moregames button starts an activity for the page, while moregames_layout opens the
		// same page in a dialog's WebView.
		assertEquals("http://f2.adserver.example/feature_server/moregames.php", startedUrl());
		click(R.id.moregames_layout);
		Dialog moreGames = ShadowDialog.getLatestDialog();
		assertTrue(moreGames.isShowing());
		assertEquals("http://f2.adserver.example/feature_server/moregames.php",
				shadowOf((WebView) moreGames.findViewById(R.id.dm_moregames_webview)).getLastLoadedUrl());

		click(R.id.function_button);
		// The function button shows a toast with the device's CPU ABI.
		assertEquals("CPU: " + Build.CPU_ABI, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fullScreenClickAndBackReachTheListenersThenBackAsksToExit() throws Exception {
		launch();
		click(R.id.fullscreen);
		// The fullscreen button shows the small full-screen dialog with its "exit" view hidden.
		assertTrue(Platform.isFullScreenSmallShowing());
		View root = Resources.fullScreen_small.getWindow().getDecorView();
		assertEquals(View.GONE, root.findViewWithTag("exit").getVisibility());
		// The image click reaches the click listener, closes the dialog (the first close), and
		// starts the store page of FeatureServer's first game with DGlobalPrefences.FStail
		// appended.
		click(root.findViewById(R.id.dm_fullscreen_image));
		assertTrue(logged("FullScreen", "FullScreen Clicked!"));
		assertEquals(1, closes());
		assertTrue(startedUrl().startsWith("market://details?id=" + FeatureServer.GAMES[0] + DGlobalPrefences.FStail));

		// fullscreen_small shows the same dialog, this time with the exit view visible.
		click(R.id.fullscreen_small);
		assertEquals(View.VISIBLE, Resources.fullScreen_small.getWindow().getDecorView()
				.findViewWithTag("exit").getVisibility());
		// The down event is handled and returns true. The up event is built with FLAG_TRACKING, as
		// a tracked press would be, so code that checks isTracking acts on it; after idling, the
		// dialog is gone and the second close is logged.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING)));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Platform.isFullScreenSmallShowing());
		assertEquals(2, closes());

		// With no dialog left, back opens an exit AlertDialog, and its positive button finishes
		// the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(exit.isShowing());
		click(exit.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void serverTimeReachesTheListenerWhichAddsTheWholeHoursOfTheTimeZone() throws Exception {
		TimeZone saved = TimeZone.getDefault();
		// The default zone is JVM-wide, so it is swapped for a half-hour-offset zone and restored
		// in finally.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			launch();
			waitFor(() -> !ShadowLog.getLogsForTag("ServerTime").isEmpty());
			// The number starts at character 12 of the "ServerTime" message, just past its fixed
			// prefix.
			long time = Long.parseLong(ShadowLog.getLogsForTag("ServerTime").get(0).msg.substring(12));
			// The stored serverTime is the logged time plus 19800 seconds, the zone's full 5 h 30
			// min, while GetTimeZone reports only the whole hours, 5.
			assertEquals(time + 19800, DGlobalPrefences.serverTime);
			assertEquals(5, DGlobalPrefences.GetTimeZone());
			// For that time, GetBonusDayCount gives -1.
			assertEquals(-1, DGlobalPrefences.GetBonusDayCount(DGlobalPrefences.serverTime));
		} finally {
			TimeZone.setDefault(saved);
		}
	}
}
