package com.nd.overseas.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.api.AccountApi;
import com.nd.overseas.core.ListenerManager;
import com.nd.overseas.core.PayManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.ui.helper.DialogHelper;
import com.nd.overseas.ui.login.LoginHandler;
import com.nd.paysdk.NdPayCallBack;

/**
 * The account SDK for the game: static calls onto the SDK core (SdkManager). Results come back
 * through the listeners with the SDK's codes (0 success, 100-105 account changes, negative
 * failures; the message in getResult()).
 */
public class NdOverseasSdk {

    /**
     * Starts the SDK; the server's answer to its handshake is only shown as a toast when it fails.
     * The work is posted to the UI thread, so true only means it was started.
     */
    public static boolean init(Context context, NdAppInfo appInfo) {
        return SdkManager.getInstance().init(context, appInfo, null);
    }

    public static void login(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        SdkManager.getInstance().login(activity, listener);
    }

    /**
     * Logs in the guest account of this device with no login screen; then, as after login, the
     * bind prompt the game's policy asks for, the login's analytics and the bound platforms.
     */
    public static void guestLogin(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        new LoginHandler().guestLogin(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int statusCode, NdUserInfo user) {
                listener.setResult(getResult());
                if (statusCode != 0) {
                    listener.callback(statusCode, user);
                    return;
                }
                SdkManager.getInstance().handleBindPolicy(activity, listener);
                if (user.getIsNewUser() == 1) {
                    ListenerManager.notifyRegister();
                    AnalyticsHelper.registerEvent(activity, user.getUin(), user.getThirdPlatformType(), "");
                }
                AnalyticsHelper.loginEvent(activity, user.getUin(), "");
                PayManager.onLogin(activity);
                AccountApi.queryBindPlatforms(activity, null, user.getUserName());
            }
        });
    }

    /**
     * The list of this device's earlier accounts, to log in with one of them or another one.
     */
    public static void switchAccount(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        SdkManager.getInstance().showFastLoginListDialog(activity, listener);
    }

    public static void logout(Activity activity) {
        SdkManager.getInstance().logout(activity, true);
    }

    /**
     * The user centre: 100 when a platform was bound, 101 when the account was switched, 102 when
     * an e-mail was bound, else 0 when it is closed.
     */
    public static void openUserCenter(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        DialogHelper.showBindDialog(activity, true, listener);
    }

    public static void pay(Activity activity, NdPayInfo payInfo, NdPayCallBack callback) {
        SdkManager.getInstance().pay(activity, payInfo, callback);
    }

    /**
     * The actions named by the intent's action (SdkManager.dispatchAction).
     */
    public static <T> void extraAction(Context context, Intent intent, NdCallbackListener<T> listener) {
        SdkManager.getInstance().dispatchAction(context, intent, listener);
    }

    /**
     * A web page of the account server opened with the logged-in account's web token; gameParam
     * is the game's page parameter.
     */
    public static void openWebTokenDialog(Activity activity, String url, String gameParam, NdCallbackListener<String> listener) {
        SdkManager.getInstance().openWebToken(activity, url, gameParam, listener);
    }

    public static Platform getThirdPlatform() {
        return SdkManager.getInstance().getCurrentPlatform();
    }

    public static String getThirdPlatformOpenId() {
        return SdkManager.getInstance().getThirdPlatformOpenId();
    }

    public static NdUserInfo getUserInfo() {
        return SdkManager.getInstance().getUserInfo();
    }

    public static void setRegisterListener(OnRegisterListener listener) {
        SdkManager.getInstance().setRegisterListener(listener);
    }

    public static void setOnSwitchListener(OnSwitchListener listener) {
        SdkManager.getInstance().setSwitchListener(listener);
    }

    public static void onStart(Activity activity) {
        SdkManager.getInstance().onStart(activity);
    }

    public static void onResume(Activity activity) {
        SdkManager.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        SdkManager.getInstance().onPause(activity);
    }

    public static void onStop(Activity activity) {
        SdkManager.getInstance().onStop(activity);
    }

    /**
     * Nothing to do: the dialogs of a destroyed activity are closed by the activity callbacks init
     * registers.
     */
    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
