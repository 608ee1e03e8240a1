package com.nd.overseas.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved settings: the last user, the chosen language and the account server's public
 * key.
 */
public class SdkSettings {
    private static final String PREFS = "nd_overseas_settings";
    private static final String KEY_LAST_USER = "last_user";
    private static final String KEY_LANGUAGE = "language";
    private static final String KEY_SERVER_PUBLIC_KEY = "server_public_key";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * "" forgets the last user.
     */
    public static void saveLastUser(Context context, String userName) {
        prefs(context).edit().putString(KEY_LAST_USER, userName).apply();
    }

    /**
     * The saved NdLanguage name, or null when none was saved.
     */
    public static String getLanguage(Context context) {
        return prefs(context).getString(KEY_LANGUAGE, null);
    }

    public static void saveLanguage(Context context, String language) {
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply();
    }

    /**
     * The server's RSA modulus (hex) saved from a server answer, or null when none was saved.
     */
    public static String getServerPublicKey(Context context) {
        return prefs(context).getString(KEY_SERVER_PUBLIC_KEY, null);
    }

    public static void saveServerPublicKey(Context context, String key) {
        prefs(context).edit().putString(KEY_SERVER_PUBLIC_KEY, key).apply();
    }
}
