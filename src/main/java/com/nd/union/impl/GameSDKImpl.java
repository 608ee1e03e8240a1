/*
 * Implements IGameSDK by passing every call straight to one OverseasSdkImpl held in a field,
 * adding no logic of its own. Arguments go through unchanged, and the return values of getters,
 * extraAction, onKeyDown and packRiskyListener come back untouched. Behavior, state and any
 * required call order therefore live in OverseasSdkImpl.
 */
package com.nd.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.IGameSDK;
import com.nd.union.UnionCallback;
import com.nd.union.impl.overseas.OverseasSdkImpl;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

public class GameSDKImpl implements IGameSDK {

    /**
     * Created once with each GameSDKImpl and never replaced, so every call reaches the same
     * instance and any state it keeps spans all calls.
     */
    private OverseasSdkImpl implementation = new OverseasSdkImpl();

    @Override
    public void charge(Context context, UnionPayInfo unionPayInfo, UnionCallback<String> callback) {
        implementation.charge(context, unionPayInfo, callback);
    }

    @Override
    public void exitGame(Context context, UnionCallback<Boolean> callback) {
        implementation.exitGame(context, callback);
    }

    /**
     * The boolean comes from the delegate unchanged; this class adds no fallback.
     */
    @Override
    public <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        return implementation.extraAction(context, intent, callback);
    }

    @Override
    public String getAppId() {
        return implementation.getAppId();
    }

    @Override
    public String getPlatformId() {
        return implementation.getPlatformId();
    }

    @Override
    public String getSubChannel() {
        return implementation.getSubChannel();
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return implementation.getUserInfo();
    }

    /**
     * Forwarded as given, with the same callback object, so any completion comes from the
     * delegate.
     */
    @Override
    public void init(Context context, UnionCallback<Void> callback) {
        implementation.init(context, callback);
    }

    @Override
    public void login(Context context, UnionCallback<UnionUserInfo> callback) {
        implementation.login(context, callback);
    }

    @Override
    public void logout(Context context) {
        implementation.logout(context);
    }

    /**
     * Activity results must reach this method for the delegate to see them; the request codes are
     * not filtered here.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        implementation.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Application-level hooks are forwarded like the activity ones; the host has to call them for
     * the delegate to receive them.
     */
    @Override
    public void onAppAttachBaseContext(Context context) {
        implementation.onAppAttachBaseContext(context);
    }

    @Override
    public void onAppCreate(Context context) {
        implementation.onAppCreate(context);
    }

    @Override
    public void onAppTerminate(Context context) {
        implementation.onAppTerminate(context);
    }

    @Override
    public void onBackPressed(Activity activity) {
        implementation.onBackPressed(activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        implementation.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        implementation.onCreate(activity, savedInstanceState);
    }

    @Override
    public void onDestroy(Activity activity) {
        implementation.onDestroy(activity);
    }

    /**
     * The delegate's result is returned as is, so whether the key counts as handled is decided
     * there.
     */
    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return implementation.onKeyDown(activity, keyCode, event);
    }

    @Override
    public void onLowMemory() {
        implementation.onLowMemory();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        implementation.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        implementation.onPause(activity);
    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        implementation.onRequestPermissionResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        implementation.onRestart(activity);
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        implementation.onRestoreInstanceState(activity, savedInstanceState);
    }

    @Override
    public void onResume(Activity activity) {
        implementation.onResume(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        implementation.onSaveInstanceState(activity, outState);
    }

    @Override
    public void onStart(Activity activity) {
        implementation.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        implementation.onStop(activity);
    }

    @Override
    public void onTrimMemory(int level) {
        implementation.onTrimMemory(level);
    }

    /**
     * Returns the callback chosen by the delegate, which may or may not be the one passed in.
     */
    @Override
    public UnionCallback<UnionUserInfo> packRiskyListener(Context context, boolean isSwitch, UnionCallback<UnionUserInfo> callback) {
        return implementation.packRiskyListener(context, isSwitch, callback);
    }

    /**
     * Unlike the boolean-returning sendMessage of IComponent, this interface returns nothing, so
     * results can arrive only through the callback.
     */
    @Override
    public <T> void sendMessage(Context context, String actionType, Bundle bundle, UnionCallback<T> callback) {
        implementation.sendMessage(context, actionType, bundle, callback);
    }

    /**
     * The debug flag is stored only by the delegate; this class keeps no copy.
     */
    @Override
    public void setDebug(boolean debug) {
        implementation.setDebug(debug);
    }

    @Override
    public void switchAccount(Context context, UnionCallback<UnionUserInfo> callback) {
        implementation.switchAccount(context, callback);
    }

    @Override
    public void trackEvent(Context context, String eventId, Bundle bundle) {
        implementation.trackEvent(context, eventId, bundle);
    }

    /**
     * A separate entry point from trackEvent, kept distinct all the way down to the delegate.
     */
    @Override
    public void trackEventWithNd(Context context, String eventId, Bundle bundle) {
        implementation.trackEventWithNd(context, eventId, bundle);
    }
}
