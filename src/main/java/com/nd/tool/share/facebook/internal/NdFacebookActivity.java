/*
 * Hosts the Facebook share dialog for shares started by FacebookInternalShare on its
 * NdFacebookActivity path. The action and data come from the starting intent, and the matching
 * ShareDialog content is shown after a one-second delay. The dialog result comes back through
 * onActivityResult to this activity's CallbackManager. Each outcome (success, cancel or error)
 * goes to FacebookInternalShare.mShareCallback, which is then cleared, and the activity finishes.
 * Bitmap shares read their bytes from the static FacebookInternalShare.mShareImage, not from the
 * intent.
 */
package com.nd.tool.share.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nd.tool.share.utils.BitmapUtils;

public class NdFacebookActivity extends Activity {
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen white layout with a full-size overlay view on top, as the background the
        // dialog appears over.
        RelativeLayout backView = new RelativeLayout(this);
        backView.setBackgroundColor(Color.WHITE);
        addContentView(backView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        View view = new View(this);
        view.setBackgroundColor(0x66000000);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        backView.addView(view, layoutParams);

        // Registered before the delayed share starts, so the dialog callback is in place when
        // results come back.
        initFacebook();

        // The share starts 1000 ms after onCreate. If the user has left by then, it ends as
        // cancelled. A missing intent, an empty action or an unknown action ends with -20007.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (isFinishing()) {
                    onShareCancel();
                } else if (intent == null) {
                    onShareError(-20007, null);
                } else {
                    shareByAction(intent);
                }

            }
        }, 1000);
    }

    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        // The dialog is bound to this activity, so its result returns to this activity's
        // onActivityResult.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onShareSuccess();
            }

            @Override
            public void onCancel() {
                onShareCancel();
            }

            @Override
            public void onError(FacebookException error) {
                error.printStackTrace();
                // Only the code reaches the ShareCallback: onShareError does not pass errorMessage
                // on.
                onShareError(-20007, error != null ? error.getMessage() : "");
            }
        });

    }

    /**
     * The action strings must match FacebookInternalShare's constants; any other action ends as an
     * error.
     */
    private void shareByAction(Intent intent) {

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            onShareError(-20007, null);
        } else {
            switch (action) {
                case FacebookInternalShare.ACTION_IMAGE_URI:
                    shareImage(intent.getData());
                    break;
                case FacebookInternalShare.ACTION_URL_URI:
                    shareUrl(intent.getStringExtra(FacebookInternalShare.KEY_URL));
                    break;
                case FacebookInternalShare.ACTION_URL_BITMAP:
                    // These are the bytes kept by shareImage(Context, Bitmap, ...), and
                    // shareImage(byte[]) decodes them back into a bitmap.
                    byte[] bytes = FacebookInternalShare.mShareImage;
                    // Cleared as soon as it is read, so the static field no longer holds the photo
                    // bytes while the share runs.
                    FacebookInternalShare.mShareImage = null;
                    shareImage(bytes);
                    break;
                default:
                    onShareError(-20007, null);
                    break;
            }
        }
    }

    private void shareImage(Uri imageUri) {
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(imageUri)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        shareDialog.show(content);
    }

    /**
     * Turns the bytes back into a bitmap with BitmapUtils.bytes2Bitmap before building the photo.
     */
    private void shareImage(byte[] bytes) {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(BitmapUtils.bytes2Bitmap(bytes))
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        shareDialog.show(content);
    }

    /**
     * Only the URL is shared, as link content.
     */
    private void shareUrl(String url) {
        ShareLinkContent shareContent = new ShareLinkContent.Builder()

                .setContentUrl(Uri.parse(url))

                .build();

        shareDialog.show(shareContent);
    }

    /**
     * Each result handler checks for a null callback, clears the static field and finishes, so a
     * second outcome finds no callback to call.
     */
    private void onShareError(int responseCode, String errorMessage) {
        if (FacebookInternalShare.mShareCallback != null) {
            FacebookInternalShare.mShareCallback.onError(responseCode);
        }
        FacebookInternalShare.mShareCallback = null;
        finish();
    }

    private void onShareSuccess() {
        if (FacebookInternalShare.mShareCallback != null) {
            FacebookInternalShare.mShareCallback.onSuccess();
        }
        FacebookInternalShare.mShareCallback = null;
        finish();
    }

    private void onShareCancel() {
        if (FacebookInternalShare.mShareCallback != null) {
            FacebookInternalShare.mShareCallback.onCancel();
        }
        FacebookInternalShare.mShareCallback = null;
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Needed so the ShareDialog result reaches the callback registered in initFacebook.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
