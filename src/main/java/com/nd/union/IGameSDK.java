/*
 * Defines every call the union SDK answers: account flow (init, login, switchAccount, logout),
 * payment through charge, free-form messages and actions, event tracking, and hooks for Activity
 * and Application lifecycle steps the host forwards. Outcomes come back through UnionCallback
 * rather than as return values, except for the getters and the boolean-returning methods.
 */
package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

/**
 * The union SDK API: implemented by the delegate behind {@link UnionGameSDK} and by the platform
 * implementation it loads.
 */
public interface IGameSDK {

    void charge(Context context, UnionPayInfo payInfo, UnionCallback<String> callback);

    void exitGame(Context context, UnionCallback<Boolean> callback);

    <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback);

    String getAppId();

    String getPlatformId();

    String getSubChannel();

    UnionUserInfo getUserInfo();

    /**
     * Takes a Void callback, so only the result code and the attached message tell how
     * initialisation went.
     */
    void init(Context context, UnionCallback<Void> callback);

    void login(Context context, UnionCallback<UnionUserInfo> callback);

    void logout(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The Application-level hooks take a plain Context, unlike the Activity hooks below, which
     * receive the Activity they came from.
     */
    void onAppAttachBaseContext(Context context);

    void onAppCreate(Context context);

    void onAppTerminate(Context context);

    void onBackPressed(Activity activity);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onDestroy(Activity activity);

    boolean onKeyDown(Activity activity, int keyCode, KeyEvent event);

    /**
     * onLowMemory and onTrimMemory get no Context or Activity; onTrimMemory gets only the trim
     * level.
     */
    void onLowMemory();

    void onNewIntent(Activity activity, Intent intent);

    void onPause(Activity activity);

    void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);

    void onRestart(Activity activity);

    void onRestoreInstanceState(Activity activity, Bundle savedInstanceState);

    void onResume(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onTrimMemory(int level);

    UnionCallback<UnionUserInfo> packRiskyListener(Context context, boolean isSwitch, UnionCallback<UnionUserInfo> callback);

    <T> void sendMessage(Context context, String actionType, Bundle data, UnionCallback<T> callback);

    void setDebug(boolean debug);

    void switchAccount(Context context, UnionCallback<UnionUserInfo> callback);

    void trackEvent(Context context, String eventId, Bundle params);

    /**
     * Has the same arguments as trackEvent, but the static UnionGameSDK entry point exposes only
     * trackEvent.
     */
    void trackEventWithNd(Context context, String eventId, Bundle params);
}
