/*
 * Runs Platform.onCreate on a bare Robolectric activity against FeatureServer and reads the
 * full-screen result callback to see when a game comes from the cache and when from the server,
 * how installed games and failures change the result, and where DGlobalPrefences and
 * ExternalStorageIO keep their state. launch registers the result listener after onCreate and
 * waits for a new entry in results, formatted "retCode message". results grows over a whole test,
 * so each launch reads from the size it saw before calling. The size of server.requests tells a
 * cached launch from a fetched one.
 */
package com.doodlemobile.gamecenter;

import static com.doodlemobile.vicecity.PromotionTest.logged;
import static com.doodlemobile.vicecity.PromotionTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.cache.ExternalStorageIO;
import com.doodlemobile.gamecenter.cache.PreferencesCache;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import standin.FeatureServer;

/** Platform's rules: the cache and network choice, installed games, failures; the app's version and its files. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
	private static final String[] GAMES = FeatureServer.GAMES;
	private FeatureServer server;
	private Activity activity;
	private final List<String> results = new ArrayList<String>();

	@Before
	public void start() {
		server = FeatureServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Every test starts with a device id; the installed-games test removes it later to force a
		// failure.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
	}

	@After
	public void stop() {
		Platform.onDestroy();
		// The result listener is static on Resources, so it is cleared before the next test's
		// launch can report into this test's list.
		Resources.getFullScreenResultListener = null;
		server.stop();
	}

	/** Starts the platform and waits for its full-screen result. */
	private String launch(boolean isApp) throws Exception {
		Platform.onCreate(activity, isApp, false);
		// Setting the listener after onCreate still catches the result, because the result comes
		// later and waitFor polls until it does.
		Platform.setGetFullScreenResultListener((message, retCode) -> results.add(retCode + " " + message));
		// n is the index at which this launch's result will appear.
		int n = results.size();
		waitFor(() -> results.size() > n);
		return results.get(n);
	}

	private void install(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Registers the package with the shadow package manager, so Platform counts the game as
		// installed.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void aCachedGameServesEntireTimesStartsThenTheServerIsAskedAgain() throws Exception {
		assertEquals("0 success", launch(false));
		// The first launch fetched the game and saved its image as fs_<package>.png under the
		// hidden .dmplatform/.dmgames folder of external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".dmplatform/.dmgames/fs_" + GAMES[0] + ".png").exists());
		assertEquals("0 success", launch(false));
		// Still one request after the second launch, so that launch was served from the cache.
		assertEquals(1, server.requests.size());
		assertEquals("0 success", launch(false));
		// The third launch makes a second request: the cached game served its starts and the
		// server was asked again.
		assertEquals(2, server.requests.size());
	}

	@Test
	public void aServerGameWithoutItsImageIsNoGameAndIsNotCached() throws Exception {
		server.stop();
		// A loopback server on a free port answers every path with retcode 0 and a game that has a
		// package but no image.
		HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		broken.createContext("/", ex -> {
			byte[] body = ("{\"retcode\":0,\"message\":\"ok\",\"game\":{\"package\":\"" + GAMES[0] + "\"}}").getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		broken.start();
		// Pointing the JVM's HTTP proxy at this server sends Platform's requests here instead.
		System.setProperty("http.proxyHost", broken.getAddress().getHostString());
		System.setProperty("http.proxyPort", String.valueOf(broken.getAddress().getPort()));
		try {
			assertEquals("-1 failed", launch(false));
			// Besides failing, the imageless game leaves nothing cached under "fullscreen".
			assertFalse(PreferencesCache.getInstance(activity).isExist("fullscreen"));
		} finally {
			broken.stop(0);
			// A fresh FeatureServer is started so that stop() has a running server to stop.
			server = FeatureServer.start();
		}
	}

	@Test
	public void installedGamesAreSkippedAndWithoutAGameNothingIsReady() throws Exception {
		install(GAMES[0]);
		launch(false);
		// With the first game installed, Platform moves on to the second.
		assertTrue(logged("Platform", "full screen game: " + GAMES[1]));
		install(GAMES[1]);
		install(GAMES[2]);
		// the cached game is installed now, so the server is asked
		assertEquals("1 you have installed all fs games.", launch(false));
		assertFalse(Platform.isFullScreenSmallIsReady());
		// Two requests in all: the cached game was installed, so the second launch went to the
		// server.
		assertEquals(2, server.requests.size());

		// With no device id, the launch fails with "-1 failed" and nothing becomes ready.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		assertEquals("-1 failed", launch(false));
		assertFalse(Platform.isFullScreenSmallIsReady());
	}

	@Test
	public void versionAndFirstOpenAreRecordedAndAnAppKeepsItsFilesInTheAppsFolder() throws Exception {
		// With isApp true, the first DGlobalPrefences records a first open; building another one
		// right after reports it as no longer first.
		launch(true);
		assertTrue(DGlobalPrefences.isFirstOpen());
		new DGlobalPrefences(activity);
		assertFalse(DGlobalPrefences.isFirstOpen());
		// The version name and code come from the app's own PackageInfo.
		PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		assertEquals(info.versionName, DoodleMobilePublic.getAppVersionName());
		assertEquals(info.versionCode, DoodleMobilePublic.getAppVersionCode());

		// An app's files go under .dmplatform/.dmapps rather than .dmgames; the save, read, delete
		// and exists calls round-trip on the same name.
		ExternalStorageIO io = new ExternalStorageIO();
		io.saveFile("f", new byte[] { 1, 2 });
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".dmplatform/.dmapps/f").exists());
		assertArrayEquals(new byte[] { 1, 2 }, io.getFile("f"));
		io.deleteFile("f");
		assertFalse(io.hasFile("f"));
	}
}
