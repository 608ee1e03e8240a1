package com.tq.base;

/**
 * The game's own message and exception log, kept on the error paths beside sendErrorLogToHttp.
 * Unlike the silent {@link Log}, it writes to logcat.
 */
public class MyLog {
    private static final String TAG = "MyLog";

    public static void Logout(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void LogMyMsg(String msg) {
        android.util.Log.i(TAG, msg);
    }

    public static void LogMyException(Exception e) {
        android.util.Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
