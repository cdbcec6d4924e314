package com.doodlemobile.gamecenter.fullscreen;

import android.app.Activity;

/**
 * Takes the cached game while it may still be reused, and the network's otherwise.
 */
public class CachedFSGameStrategy extends GetFSGameStrategy {

	public static final String ALL_INSTALLED = "you have installed all fs games.";
	/** A cached game older than this (ms since lastModified) goes back to the network. */
	private static final long CACHE_LIFE = 24 * 60 * 60 * 1000L;

	/** Set by getFSGame when the server answered that every game is installed. */
	public boolean allInstalled = false;

	public CachedFSGameStrategy(Activity activity) {
		super(activity);
	}

	/**
	 * The cached game is reused, counting one more time, while timesCounter is below entireTimes, it
	 * is younger than a day and not installed; otherwise the network's game is taken and cached
	 * (times 1). Returns null when there is no game.
	 */
	@Override
	public FullScreenGame getFSGame() {
		FullScreenGame game = parseJsonStringToFSGame(getGameJsonStringFromPreference());
		if (game != null && game.timesCounter < game.entireTimes
				&& System.currentTimeMillis() - game.lastModified < CACHE_LIFE
				&& !isInstalled(game.packageName)) {
			game.timesCounter++;
			saveFSGameToPreference(game);
			return game;
		}
		String gameJsonStr = getGameJsonStringFromNet();
		allInstalled = ALL_INSTALLED.equals(gameJsonStr);
		game = allInstalled ? null : parseJsonStringToFSGame(gameJsonStr);
		if (game != null)
			saveFSGameToPreference(game);
		return game;
	}

	private boolean isInstalled(String packageName) {
		try {
			mainActivity.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
