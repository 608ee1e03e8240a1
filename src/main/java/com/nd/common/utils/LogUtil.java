package com.nd.common.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logcat output under the caller's tag. Debug lines are written only after setDebug(true).
 */
public class LogUtil {
    private static volatile boolean debug;

    public static void setDebug(boolean debug) {
        LogUtil.debug = debug;
    }

    public static void debug(Context context, String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(Context context, String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(Context context, String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(Context context, String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
