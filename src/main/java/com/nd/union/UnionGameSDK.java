/*
 * Gives the game static methods, so it never holds an SDK object. Each method looks up the
 * UnionSdkDelegate singleton at call time, passes its arguments through unchanged and returns
 * whatever the delegate returns. Only part of IGameSDK is exposed. getUserInfo, getPlatformId,
 * onCreate, onBackPressed, onKeyDown, onConfigurationChanged and the Application hooks, among
 * others, have no wrapper in this class.
 */
package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.union.delegate.UnionSdkDelegate;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

/**
 * Static entry point of the union SDK for the game; every call goes to {@link UnionSdkDelegate}.
 */
public class UnionGameSDK {

    /**
     * No call order is enforced here; any order the delegate depends on is left to the caller.
     */
    public static void setDebug(boolean debug) {
        UnionSdkDelegate.getInstance().setDebug(debug);
    }

    public static void init(Context context, UnionCallback<Void> callback) {
        UnionSdkDelegate.getInstance().init(context, callback);
    }

    public static void login(Context context, UnionCallback<UnionUserInfo> callback) {
        UnionSdkDelegate.getInstance().login(context, callback);
    }

    public static void switchAccount(Context context, UnionCallback<UnionUserInfo> callback) {
        UnionSdkDelegate.getInstance().switchAccount(context, callback);
    }

    public static void logout(Context context) {
        UnionSdkDelegate.getInstance().logout(context);
    }

    public static String getAppId() {
        return UnionSdkDelegate.getInstance().getAppId();
    }

    public static void charge(Context context, UnionPayInfo payInfo, UnionCallback<String> callback) {
        UnionSdkDelegate.getInstance().charge(context, payInfo, callback);
    }

    /**
     * Returns the delegate's boolean as is, so what true means is decided by the implementation
     * behind it.
     */
    public static <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        return UnionSdkDelegate.getInstance().extraAction(context, intent, callback);
    }

    public static <T> void sendMessage(Context context, String actionType, Bundle data, UnionCallback<T> callback) {
        UnionSdkDelegate.getInstance().sendMessage(context, actionType, data, callback);
    }

    /**
     * Passes null as the callback, so the caller gets no result back.
     */
    public static void sendMessage(Context context, String actionType, Bundle data) {
        UnionSdkDelegate.getInstance().sendMessage(context, actionType, data, null);
    }

    public static void trackEvent(Context context, String eventId, Bundle params) {
        UnionSdkDelegate.getInstance().trackEvent(context, eventId, params);
    }

    public static void exitGame(Context context, UnionCallback<Boolean> callback) {
        UnionSdkDelegate.getInstance().exitGame(context, callback);
    }

    /**
     * Each lifecycle wrapper below takes the game's Activity and hands it to the delegate method
     * of the same name. Only eight of the interface's Activity hooks have a wrapper.
     */
    public static void onStart(Activity activity) {
        UnionSdkDelegate.getInstance().onStart(activity);
    }

    public static void onRestart(Activity activity) {
        UnionSdkDelegate.getInstance().onRestart(activity);
    }

    public static void onResume(Activity activity) {
        UnionSdkDelegate.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        UnionSdkDelegate.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        UnionSdkDelegate.getInstance().onStop(activity);
    }

    public static void onDestroy(Activity activity) {
        UnionSdkDelegate.getInstance().onDestroy(activity);
    }

    /**
     * Passes requestCode, resultCode and data untouched; no filtering by request code happens
     * here.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UnionSdkDelegate.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        UnionSdkDelegate.getInstance().onNewIntent(activity, intent);
    }
}
