package com.nd.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Private SharedPreferences by file name. The getters' last flag is not explained by any caller;
 * values are read as they were stored.
 */
public class SPSecuredUtils {

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String file, String key, String def, boolean flag) {
        return prefs(context, file).getString(key, def);
    }

    public static void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean def, boolean flag) {
        return prefs(context, file).getBoolean(key, def);
    }

    public static void putBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).commit();
    }

    public static long getLong(Context context, String file, String key, long def, boolean flag) {
        return prefs(context, file).getLong(key, def);
    }
}
