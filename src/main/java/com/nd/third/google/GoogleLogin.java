/*
 * Exposes Google sign-in through the IThirdLogin interface by passing every call, with its
 * arguments unchanged, to one GoogleLoginImpl created with this object. All state lives in that
 * delegate, so init must run before login, and the host must forward its activity results to
 * onActivityResult for the sign-in result to reach the callback.
 */
package com.nd.third.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.third.google.internal.GoogleLoginImpl;

/**
 * Google登录帐号认证类
 */
public class GoogleLogin implements IThirdLogin {

    /**
     * Created together with the wrapper, so each GoogleLogin has its own delegate and its own
     * sign-in state.
     */
    private GoogleLoginImpl mInternalLogin = new GoogleLoginImpl();


    @Override
    public void init(Context context) {
        mInternalLogin.init(context);
    }


    @Override
    public void login(Activity activity, ThirdLoginCallback callback) {
        mInternalLogin.login(activity, callback);
    }

    @Override
    public void logout() {
        mInternalLogin.logout();
    }

    @Override
    public void onStart(Activity activity) {
        mInternalLogin.onStart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mInternalLogin.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mInternalLogin.onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mInternalLogin.onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The sign-in result is only reported through this call.
        mInternalLogin.onActivityResult(activity, requestCode, resultCode, data);
    }

}
