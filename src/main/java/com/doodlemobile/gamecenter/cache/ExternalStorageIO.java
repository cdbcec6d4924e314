/*
 * Implements IFileIO on external storage inside a hidden platform directory chosen by app type.
 * Each filename is appended directly to that directory path. Failures are printed and then
 * swallowed instead of being thrown.
 */
package com.doodlemobile.gamecenter.cache;

import android.os.Environment;

import com.doodlemobile.gamecenter.DoodleMobileAnaylise;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ExternalStorageIO implements IFileIO {
	private static final String DIR_PLATFORM_APPS = ".dmplatform/.dmapps";
	private static final String DIR_PLATFORM_GAMES = ".dmplatform/.dmgames";

	private String SDCARD_FILE_DIR = "";

	public ExternalStorageIO() {

		String sdcardPath = Environment.getExternalStorageDirectory().getPath();
		// app type 1 stores under the apps directory, everything else under games
		if (DoodleMobileAnaylise.gAppType == 1) {
			SDCARD_FILE_DIR = sdcardPath + File.separator
					+ DIR_PLATFORM_APPS + File.separator;
		} else {
			SDCARD_FILE_DIR = sdcardPath + File.separator
					+ DIR_PLATFORM_GAMES + File.separator;
		}
		// The mkdirs result is not checked, so later reads and writes fail quietly if the
		// directory could not be created.
		File dir = new File(SDCARD_FILE_DIR);
		if (!dir.exists())
			dir.mkdirs();
	}

	public boolean hasFile(String filename) {
		File file = new File(SDCARD_FILE_DIR + filename);
		return (file.exists());
	}

	/**
	 * The buffer is sized from available() and filled by a single read; any exception, such as a
	 * missing file, returns null.
	 */
	public byte[] getFile(String filename) {
		byte[] buff = null;

		try (InputStream iStream = new FileInputStream(SDCARD_FILE_DIR
				+ filename)) {

			buff = new byte[iStream.available()];
			iStream.read(buff);
		} catch (Exception e) {
			e.printStackTrace();
			buff = null;
		}

		return buff;
	}

	/**
	 * Replaces any existing file with the same name.
	 */
	public void saveFile(String filename, byte[] content) {
		try (OutputStream oStream = new FileOutputStream(SDCARD_FILE_DIR
				+ filename)) {
			oStream.write(content);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Nothing happens when the file is absent.
	 */
	public void deleteFile(String filename) {
		try {
			File file = new File(SDCARD_FILE_DIR + filename);
			if (file.exists())
				file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
