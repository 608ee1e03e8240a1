/*
 * Loads the third-party login and share plug-ins by reflection and routes calls to them. init
 * reads the PlatformInfo table, builds each named class, initialises it and keys it by its
 * Platform or Share. The two static maps it fills are the only state, and every other method reads
 * them. Until init runs, the maps are empty, so no platforms are listed and each login or share
 * fails with -10005.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.overseas.platform.config.LoginPlatform;
import com.nd.overseas.platform.config.PlatformInfo;
import com.nd.overseas.platform.config.PlatformInfoLoader;
import com.nd.overseas.platform.config.SharePlatform;
import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.util.LogDebug;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The third-party login and share plug-ins. init creates and initialises the plug-in classes the
 * third_platform_info table names (Res must be initialised first); a class that cannot be loaded
 * is left out, and a later init replaces the plug-ins of an earlier one. Every activity event
 * reaches every plug-in. A platform with no plug-in ends a login or share with onError(-10005).
 */
public class ThirdPlatformManager {

    /**
     * Log tag used when a plug-in fails to load.
     */
    private static final String TAG = "ThirdPlatformManager";

    /**
     * Login plug-ins by platform; LinkedHashMap keeps the table's order, which getLoginPlatforms
     * and the event loops follow.
     */
    private static Map<Platform, IThirdLogin> logins = new LinkedHashMap<Platform, IThirdLogin>();
    /**
     * Share plug-ins by share platform, also kept in table order.
     */
    private static Map<Share, IThirdShare> shares = new LinkedHashMap<Share, IThirdShare>();

    public static void init(Context context) {
        // Builds into local maps and assigns the fields only at the end, so if a plug-in's init
        // throws, the fields keep the previous plug-ins.
        Map<Platform, IThirdLogin> loginPlugins = new LinkedHashMap<Platform, IThirdLogin>();
        Map<Share, IThirdShare> sharePlugins = new LinkedHashMap<Share, IThirdShare>();
        PlatformInfo info = PlatformInfoLoader.loadPlatformInfo(context);
        if (info != null && info.getLoginPlatforms() != null) {
            for (LoginPlatform item : info.getLoginPlatforms()) {
                IThirdLogin login = (IThirdLogin) newPlugin(context, item.getClassName());
                if (login != null) {
                    // Each plug-in is initialised before it is stored. If two rows name the same
                    // platform, both are initialised, the later one replaces the earlier, and the
                    // key keeps the earlier row's position.
                    login.init(context);
                    loginPlugins.put(item.getPlatform(), login);
                }
            }
        }
        if (info != null && info.getSharePlatforms() != null) {
            for (SharePlatform item : info.getSharePlatforms()) {
                IThirdShare share = (IThirdShare) newPlugin(context, item.getClassName());
                if (share != null) {
                    share.init(context);
                    sharePlugins.put(item.getShare(), share);
                }
            }
        }
        // The earlier plug-ins are dropped and get no further calls from this class.
        logins = loginPlugins;
        shares = sharePlugins;
    }

    /**
     * Returns null when the class is missing, has no public no-argument constructor, cannot be
     * instantiated or its constructor throws; the failure is logged and init skips that row.
     */
    private static Object newPlugin(Context context, String className) {
        try {
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            LogDebug.e(TAG, "plug-in not loaded: " + className + " " + e, context);
            return null;
        }
    }

    /**
     * One new entry per login platform, in the table's order.
     */
    public static Set<ThirdPlatformEntry> getLoginPlatforms() {
        // Builds a new set of new entries on each call, so callers may change them; only platform
        // and name are set, the icon stays 0 and openId null.
        Set<ThirdPlatformEntry> set = new LinkedHashSet<ThirdPlatformEntry>();
        for (Platform platform : logins.keySet()) {
            ThirdPlatformEntry entry = new ThirdPlatformEntry();
            entry.setPlatform(platform);
            entry.setName(platform.getName());
            set.add(entry);
        }
        return set;
    }

    /**
     * The platforms an account can be bound to: those it can log in with.
     */
    public static Set<ThirdPlatformEntry> getPlatforms() {
        // Binding offers exactly the login platforms.
        return getLoginPlatforms();
    }

    public static void login(Activity activity, Platform platform, ThirdLoginCallback callback) {
        // A platform with no loaded plug-in reports -10005 through the callback, with a null
        // detail code, instead of throwing.
        IThirdLogin login = logins.get(platform);
        if (login == null) {
            callback.onError(-10005, null, "no login plug-in for " + platform);
            return;
        }
        login.login(activity, callback);
    }

    public static void logout() {
        // Every login plug-in is logged out, whichever one was used.
        for (IThirdLogin login : logins.values()) {
            login.logout();
        }
    }

    public static void shareContent(Activity activity, Share share, String text, ThirdShareCallback callback) {
        // A null result means findShare has already reported -10005.
        IThirdShare plugin = findShare(share, callback);
        if (plugin != null) {
            plugin.shareText(activity, text, callback);
        }
    }

    public static void shareWithImage(Activity activity, Share share, String content, String title, Uri image, String url, ThirdShareCallback callback) {
        // content is passed on as the plug-in's description, between title and image.
        IThirdShare plugin = findShare(share, callback);
        if (plugin != null) {
            plugin.shareURL(activity, title, content, image, url, callback);
        }
    }

    public static void shareImageOnly(Activity activity, Share share, Uri image, ThirdShareCallback callback) {
        IThirdShare plugin = findShare(share, callback);
        if (plugin != null) {
            plugin.shareImage(activity, image, callback);
        }
    }

    /**
     * Looks up the plug-in and, when there is none, sends the error to the callback itself, so the
     * share methods only need to stop.
     */
    private static IThirdShare findShare(Share share, ThirdShareCallback callback) {
        IThirdShare plugin = shares.get(share);
        if (plugin == null) {
            callback.onError(-10005, null, "no share plug-in for " + share);
        }
        return plugin;
    }

    public static void onResume(Activity activity) {
        // Login plug-ins are told before share plug-ins; the other activity events keep the same
        // order.
        for (IThirdLogin login : logins.values()) {
            login.onResume(activity);
        }
        for (IThirdShare share : shares.values()) {
            share.onResume(activity);
        }
    }

    public static void onStart(Activity activity) {
        for (IThirdLogin login : logins.values()) {
            login.onStart(activity);
        }
        for (IThirdShare share : shares.values()) {
            share.onStart(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (IThirdLogin login : logins.values()) {
            login.onPause(activity);
        }
        for (IThirdShare share : shares.values()) {
            share.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (IThirdLogin login : logins.values()) {
            login.onStop(activity);
        }
        for (IThirdShare share : shares.values()) {
            share.onStop(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Every plug-in gets every result, whatever its request code, so each plug-in has to pick
        // out the request codes it started.
        for (IThirdLogin login : logins.values()) {
            login.onActivityResult(activity, requestCode, resultCode, data);
        }
        for (IThirdShare share : shares.values()) {
            share.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
