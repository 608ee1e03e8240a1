/*
 * The calls ThirdPlatformManager makes on a share plug-in: init once when it is loaded, the game
 * activity's lifecycle events and results, and three kinds of share, each ending in the callback.
 */
package com.nd.overseas.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A third-party share plug-in. The activity events are those of the game's activity.
 */
public interface IThirdShare {
    void init(Context context);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStart(Activity activity);

    void onStop(Activity activity);

    void shareImage(Activity activity, Uri imageUri, ThirdShareCallback callback);

    void shareText(Activity activity, String text, ThirdShareCallback callback);

    /**
     * description is the share's text; ThirdPlatformManager passes its content argument here.
     */
    void shareURL(Activity activity, String title, String description, Uri imageUri, String url, ThirdShareCallback callback);
}
