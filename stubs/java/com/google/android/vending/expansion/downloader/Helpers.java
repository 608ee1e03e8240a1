/*
 * Stand-in for the Google Play APK-expansion downloader library (Helpers): expansion file names and
 * paths. In this stand-in the Play licence check always refuses, so files are never downloaded
 * here; they are found only where something else put them.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers {

	/** "main.&lt;version&gt;.&lt;package&gt;.obb" or "patch.&lt;version&gt;.&lt;package&gt;.obb". */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The file in the app's OBB folder: Android/obb/&lt;package&gt; on shared storage. */
	public static String generateSaveFileName(Context c, String fileName) {
		return Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "obb"
				+ File.separator + c.getPackageName() + File.separator + fileName;
	}

	/**
	 * True when the file is in the OBB folder with exactly fileSize bytes; a file of another size is
	 * deleted when deleteFileOnMismatch is set.
	 */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize) {
				return true;
			}
			if (deleteFileOnMismatch) {
				file.delete();
			}
		}
		return false;
	}
}
