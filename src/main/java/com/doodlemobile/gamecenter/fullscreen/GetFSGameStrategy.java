/*
 * Defines the shared steps a full-screen game strategy combines: fetching one game entry from the
 * feature server, reading or writing a cached copy in preferences, and parsing it into a
 * FullScreenGame. Subclasses implement getFSGame and choose the order of network, cache and parse
 * calls. Both sources produce a JSON string under the same Key names, so a saved entry parses back
 * the same way. The network step can also return the plain "you have installed all fs games."
 * message instead of JSON; passed to the parser, that text fails to parse and yields null.
 */
package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;
import android.util.Log;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;
import com.doodlemobile.gamecenter.cache.PreferencesCache;
import com.doodlemobile.gamecenter.net.DHttpClient;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetFSGameStrategy {

	protected Activity mainActivity ;

	public GetFSGameStrategy(Activity activity) {
		this.mainActivity = activity;
	}

	public abstract FullScreenGame getFSGame() ;
	
	protected static final String GET_FULLSCREEN_HOST = "http://f2.adserver.example/feature_server/fullScreen/get.php";
	
	protected static class Key {
		public static final String CACHE_ID = "fullscreen";
		public static final String PACKAGE = "package";
		public static final String IMAGEURI = "image";
		public static final String INDEX = "index";
		public static final String ENTIRE_TIMES = "entiretimes" ;
		public static final String TIMES = "times";
		public static final String LAST_MODIFIED = "lastmodified";
	}

	/**
	 * Returns null for null input or any JSONException. "package" and "image" are required, so a
	 * missing one discards the whole game. Missing optional fields default to index 0, times 1,
	 * entiretimes 0 and lastmodified equal to the current time.
	 */
	protected FullScreenGame parseJsonStringToFSGame(String gameJsonStr) {
		FullScreenGame game = null;
		if(gameJsonStr != null) {
			Log.i("getFullScreenGame", gameJsonStr);
			try {
				JSONObject jGame = new JSONObject(gameJsonStr);
				game = new FullScreenGame();
				game.packageName = jGame.getString(Key.PACKAGE);
				game.imageURI = jGame.getString(Key.IMAGEURI);
				game.gameIndex = jGame.has(Key.INDEX) ? jGame.getInt(Key.INDEX) : 0;
				game.timesCounter = jGame.has(Key.TIMES) ? jGame.getInt(Key.TIMES) : 1 ;
				game.entireTimes = jGame.has(Key.ENTIRE_TIMES) ? jGame.getInt(Key.ENTIRE_TIMES) : 0 ;
				game.lastModified = jGame.has(Key.LAST_MODIFIED)? jGame.getLong(Key.LAST_MODIFIED): System.currentTimeMillis();
			} catch (JSONException e) {
				Log.e("getFullScreenGame", e.getMessage());
				e.printStackTrace();
				game = null;
			}
		}
		return game;
	}

	/**
	 * Posts the stored "hasclicked" flag (sent as "0" when never stored) and device details.
	 * Returns null when there is no response, retcode is negative, or the JSON is malformed.
	 * Otherwise it returns the all-installed message text, or the "game" object re-serialized as a
	 * string.
	 */
	protected String getGameJsonStringFromNet() {
		String gameJsonStr = null;
		PreferencesCache preferencesCache = PreferencesCache.getInstance(mainActivity);
		boolean hasClicked = false;
		if (preferencesCache.isExist("hasclicked"))
			hasClicked = preferencesCache.getBoolean("hasclicked");
		String res = DHttpClient.post(GET_FULLSCREEN_HOST,
				new BasicNameValuePair("clicked", hasClicked ? "1" : "0"),
				new BasicNameValuePair("deviceId",DoodleMobileAnaylise.getDeviceId_static()),
				new BasicNameValuePair("language",DoodleMobileAnaylise.getLanguage_static()),
				new BasicNameValuePair("locale", DoodleMobileAnaylise.getLocale_static()),
				new BasicNameValuePair("sysversion", DoodleMobileAnaylise.getAndroidVersion()),
				new BasicNameValuePair("installedGames", DoodleMobileAnaylise.getAllInstalledDMPkgName()));
		Log.i("FullScreen", "game json str: " + res);

		if (res != null) {
			try {
				JSONObject jobj = new JSONObject(res);
				int code = jobj.getInt("retcode");
				if (code < 0) {
					Log.e("FullScreen", jobj.getString("message"));
				} else {
					String message = jobj.getString("message");
					if (message.equals("you have installed all fs games."))
						gameJsonStr = "you have installed all fs games." ;
					else {
						JSONObject jGame = jobj.getJSONObject("game");
						gameJsonStr = jGame.toString();
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return gameJsonStr;
	}

	/**
	 * Returns null when nothing is cached under "fullscreen".
	 */
	protected String getGameJsonStringFromPreference() {
		String gameJsonStr = null;
		PreferencesCache preferencesCache = PreferencesCache.getInstance(mainActivity);
		if (preferencesCache.isExist(Key.CACHE_ID)) {
			gameJsonStr = preferencesCache.getString(Key.CACHE_ID);
			Log.i("getFullScreenGame", "from SharedPreferences");
		}
		return gameJsonStr;
	}

	/**
	 * Writes all six fields under the keys parseJsonStringToFSGame reads, so the stored string
	 * round-trips. If building the JSON fails, nothing is written and any earlier cached entry
	 * stays.
	 */
	protected void saveFSGameToPreference(FullScreenGame game) {
		JSONObject obj = new JSONObject();
		String jsStr = null;
		try {
			obj.put(Key.PACKAGE, game.packageName);
			obj.put(Key.IMAGEURI, game.imageURI);
			obj.put(Key.INDEX, game.gameIndex);
			obj.put(Key.ENTIRE_TIMES, game.entireTimes);
			obj.put(Key.TIMES, game.timesCounter) ;
			obj.put(Key.LAST_MODIFIED, game.lastModified);
			jsStr = obj.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
			Log.e("Platform","JSONException when saving full screen game:" + e1.getMessage());
		}

		if(jsStr != null) {
			PreferencesCache preferencesCache = PreferencesCache.getInstance(mainActivity);
			preferencesCache.putString(Key.CACHE_ID, jsStr);
		}
	}

	/**
	 * After this call, getGameJsonStringFromPreference returns null until a game is saved again.
	 */
	public void deleteCache() {
		PreferencesCache preferencesCache = PreferencesCache.getInstance(mainActivity);
		preferencesCache.delete(Key.CACHE_ID);
	}

}
