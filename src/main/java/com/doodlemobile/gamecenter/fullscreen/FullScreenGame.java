package com.doodlemobile.gamecenter.fullscreen;

/**
 * A full-screen game as GetFSGameStrategy parses and caches it. timesCounter counts the starts that
 * got this game, entireTimes is how many starts the server allows it to be reused from the cache.
 */
public class FullScreenGame {
	public String packageName;
	public String imageURI;
	public int gameIndex;
	public int timesCounter;
	public int entireTimes;
	public long lastModified;
}
