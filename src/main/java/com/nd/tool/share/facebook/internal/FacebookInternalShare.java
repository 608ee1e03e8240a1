/*
 * Shares images and links to Facebook through ShareDialog and reports the outcome to the
 * ShareCallback held in mShareCallback. init picks one of two paths. On the direct path this
 * object owns a CallbackManager and a ShareDialog on the activity given to init, and the host must
 * forward results to onActivityResult. On the other path each share starts NdFacebookActivity with
 * an action string and the data it needs, and that activity reports the result and clears the
 * callback. Text and video shares fail at once with an error code.
 */
package com.nd.tool.share.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nd.tool.share.BaseCycle;
import com.nd.tool.share.IShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.utils.BitmapUtils;

public class FacebookInternalShare extends BaseCycle implements IShare {

    /**
     * NdFacebookActivity switches on these exact strings in shareByAction and reads the url extra
     * under KEY_URL.
     */
    static final String KEY_URL = "url";
    static final String ACTION_URL_BITMAP = "ACTION_URL_BITMAP";

    static final String ACTION_URL_URI = "ACTION_URL_URI";
    static final String ACTION_IMAGE_URI = "ACTION_IMAGE_URI";
    /**
     * Static so that NdFacebookActivity can reach the caller's callback. Each share call
     * overwrites it, and it is cleared once the result is reported.
     */
    static ShareCallback mShareCallback;
    /**
     * The JPEG bytes of the bitmap shared below API 31, held here for NdFacebookActivity: as an
     * intent extra a photo's bytes exceed the binder transaction limit of the activity start.
     */
    static byte[] mShareImage;
    /**
     * Fixed in init. Every share method and onActivityResult branch on it, and callbackManager and
     * shareDialog are only created when it is true.
     */
    private boolean isTarget12;
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    public void init(Context context) {
        // SDK_INT above R (30), meaning API 31 and later, selects the direct dialog path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            isTarget12 = true;
        }
        if (isTarget12) {
            callbackManager = CallbackManager.Factory.create();
            // Casts the context to Activity, so this path needs an Activity passed to init; later
            // shares show the dialog on that same activity.
            shareDialog = new ShareDialog((Activity) context);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    // Each handler reports to whatever callback the latest share call stored, then
                    // clears the field.
                    mShareCallback.onSuccess();
                    mShareCallback = null;
                }

                @Override
                public void onCancel() {
                    mShareCallback.onCancel();
                    mShareCallback = null;
                }

                @Override
                public void onError(FacebookException error) {
                    error.printStackTrace();
                    mShareCallback.onError(-20007);
                    mShareCallback = null;
                }
            });
        }
    }

    @Override
    public void shareText(Context activity, String text, ShareCallback callback) {
        // Text sharing is not offered: the callback gets -20003 at once, and mShareCallback is
        // left as it was.
        callback.onError(-20003);
    }

    @Override
    public void shareImage(Context activity, Bitmap image, ShareCallback callback) {
        // Stored before branching, so both the dialog callbacks from init and NdFacebookActivity
        // can report to it.
        mShareCallback = callback;
        if (!isTarget12) {
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_URL_BITMAP);
            // The pixels are kept as JPEG bytes in mShareImage and the bitmap is then recycled.
            // On this path the caller must not use the bitmap after this call.
            mShareImage = BitmapUtils.getBytesByBitmap(image);
            image.recycle();
            activity.startActivity(intent);
        } else {
            // On this path the bitmap goes to the dialog directly and is not recycled.
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);

        }
    }

    @Override
    public void shareImage(Context activity, Uri image, ShareCallback callback) {
        mShareCallback = callback;
        if (!isTarget12) {
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_IMAGE_URI);
            // The URI travels as the intent data, which NdFacebookActivity reads back with
            // getData.
            intent.setData(image);
            activity.startActivity(intent);
        } else {
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(image)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);

        }
    }

    @Override
    public void shareVideo(Context context, Uri path, ShareCallback callback) {
        // Video sharing is not offered: the callback gets -20013 at once, and mShareCallback is
        // left as it was.
        callback.onError(-20013);
    }

    @Override
    public void shareURL(Context activity, String title, String description,
                         Bitmap image, String url, ShareCallback callback) {
        // title, description and image are not used on either path; only url is shared, as link
        // content.
        mShareCallback = callback;
        if (!isTarget12) {
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_URL_URI);
            intent.putExtra(KEY_URL, url);
            activity.startActivity(intent);
        } else {
            ShareLinkContent shareContent = new ShareLinkContent.Builder()

                    .setContentUrl(Uri.parse(url))

                    .build();
            shareDialog.show(shareContent);
        }

    }

    @Override
    public void shareURL(Context activity, String title, String description, Uri image,
                         String url, ShareCallback callback) {
        // As in the bitmap overload, only url is shared, and title, description and the image URI
        // are not used.
        mShareCallback = callback;
        if (!isTarget12) {
            Intent intent = new Intent(activity, NdFacebookActivity.class);
            intent.setAction(ACTION_URL_URI);
            intent.putExtra(KEY_URL, url);
            activity.startActivity(intent);
        } else {
            ShareLinkContent shareContent = new ShareLinkContent.Builder()

                    .setContentUrl(Uri.parse(url))

                    .build();

            shareDialog.show(shareContent);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // On the other path the results go to NdFacebookActivity's own CallbackManager, so they
        // are only forwarded here on the direct path.
        if (isTarget12 && callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
