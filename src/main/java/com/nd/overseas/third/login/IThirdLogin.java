package com.nd.overseas.third.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * A third-party login plug-in. The activity events are those of the game's activity.
 */
public interface IThirdLogin {
    void init(Context context);

    void login(Activity activity, ThirdLoginCallback loginCallback);

    void logout();

    void onStart(Activity activity);

    void onStop(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
