/*
 * Turns SDK debug logging on only when init finds a file named debug in an nd-os folder on
 * external storage. The log methods print to Logcat under one fixed tag while that static flag is
 * set. The flag stays false until init finds the file, so it is never set below API 23 or without
 * read-storage permission.
 */
package com.nd.paysdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DebugMode {
	
	private static Context appContext;
	private static String TAG = "HW_NdPaySDK";
	private static boolean enabled;
	
	private static final String LOG_DIR_NAME = "nd-os";
	private static final String DEBUG_FLAG_NAME = "debug";
	
	public static void init(Context context) {
		appContext = context;
		
		// Both conditions must hold before the file is checked; otherwise enabled keeps its
		// current value.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			refreshEnabled();
		}
	}
	
	public static void logError(String tag, String content) {
		if (enabled) {
			// The caller's tag becomes a prefix: tag "Pay" with content "start" logs "Pay:start".
			Log.e(TAG, tag + ":" + content);
		}
	}
	
	public static boolean isEnabled() {
		return enabled;
	}
	
	public static void logInfo(String tag, String content){
		if (enabled) {
			Log.i(TAG, tag + ":" + content);
		}
	}
	
	/**
	 * Builds <external storage>/nd-os/debug, and returns an empty path instead of throwing if the
	 * storage lookup fails.
	 */
	private static String getDebugFlagPath() {
		String debugFlagPath = "";
		
		try {
			debugFlagPath = Environment.getExternalStorageDirectory() + File.separator + LOG_DIR_NAME + File.separator + DEBUG_FLAG_NAME;
		} catch (Exception e) {
		}
		
		return debugFlagPath;
	}
	
	public static void logDebug(String tag, String content){
		if (enabled) {
			Log.d(TAG, tag + ":" + content);
		}
	}

	/**
	 * 刷新是否开启的状态。
	 * context需要以下权限：
	 * android.Manifest.permission.READ_EXTERNAL_STORAGE
	 * nd-os/debug 文件存在时，表示开启，否则表示关闭。
	 */
	private static void refreshEnabled() {
		try {
			String debugFlagPath = getDebugFlagPath();
			
			File fileDebugFlag = new File(debugFlagPath);
			
			if (fileDebugFlag.exists()) {
				enabled = true;
			} else {
				enabled = false;
			}
		} catch (Exception e) {
			// Any failure while checking the file leaves logging off.
			enabled = false;
		}
	}
}
