package com.nd.tool.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * One share platform. NdShare creates each implementation named in the platform table, calls
 * init once and then passes shares and activity events on to it.
 */
public interface IShare {

    void init(Context context);

    void shareText(Context context, String text, ShareCallback callback);

    void shareImage(Context context, Bitmap image, ShareCallback callback);

    void shareImage(Context context, Uri image, ShareCallback callback);

    void shareVideo(Context context, Uri path, ShareCallback callback);

    void shareURL(Context context, String title, String description, Bitmap image,
                  String url, ShareCallback callback);

    void shareURL(Context context, String title, String description, Uri image,
                  String url, ShareCallback callback);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
