/*
 * Exposes Facebook login through IThirdLogin by passing every call unchanged to one
 * FacebookLoginHandler it owns. The handler keeps its app id and callback manager between calls.
 * So init must run before login, and the host activity's onActivityResult must be forwarded here
 * for the login result to arrive.
 */
package com.nd.third.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.third.facebook.internal.FacebookLoginHandler;

/**
 * Facebook三方登录
 */
public class FacebookLogin implements IThirdLogin {

    /**
     * Created with this object, so each FacebookLogin keeps its own login state.
     */
    private FacebookLoginHandler mInternalLogin = new FacebookLoginHandler();

    @Override
    public void init(Context context) {
        mInternalLogin.init(context);
    }

    @Override
    public void login(Activity activity, ThirdLoginCallback loginCallback) {
        mInternalLogin.login(activity, loginCallback);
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
    public void onStop(Activity activity) {
        mInternalLogin.onStop(activity);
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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mInternalLogin.onActivityResult(activity, requestCode, resultCode, data);
    }

}
