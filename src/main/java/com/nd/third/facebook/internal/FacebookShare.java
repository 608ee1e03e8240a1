/*
 * Shares an image or a link through Facebook's ShareDialog and reports the outcome to a
 * ThirdShareCallback. Each share rebuilds the dialog and a CallbackManager in prepareDialog and
 * stores the callback, so only the latest share is reported. The host must forward
 * onActivityResult for the dialog's result to arrive. The sharing flag marks an open dialog:
 * Facebook's callbacks clear it, and a resume while it is still set reports onTerminate. shareText
 * opens nothing and reports error code -10005.
 */
package com.nd.third.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ThirdShareCallback;

/**
 * facebook分享
 */
public class FacebookShare implements IThirdShare {

    /**
     * Set in prepareDialog before sharing can become true, so onResume has a callback whenever the
     * flag is set.
     */
    private ThirdShareCallback callback;


    private boolean sharing = false;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Android delivers onActivityResult before onResume, so a flag still set here means no
        // Facebook callback came; clearing it first makes onTerminate fire once.
        if (sharing) {
            sharing = false;
            callback.onTerminate();
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void shareImage(Activity activity, Uri imageUri, ThirdShareCallback callback) {
        if (prepareDialog(activity, callback)) {
            SharePhoto photo = new SharePhoto.Builder()
                    .setImageUrl(imageUri)
                    .build();
            // The content holds only this one photo, built from the Uri as passed.
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();

            shareDialog.show(content);
            // The flag is set only after show, so it covers only a dialog that was actually
            // opened.
            sharing = true;
        }
    }

    @Override
    public void shareText(Activity activity, String text, ThirdShareCallback callback) {
        // Reports -10005 at once, so callback must not be null here.
        callback.onError(-10005, null, null);
    }

    @Override
    public void shareURL(Activity activity, String title, String description, Uri imageUri, String url, ThirdShareCallback callback) {
        if (prepareDialog(activity, callback)) {
            // Only url is placed in the link content.
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();

            shareDialog.show(linkContent);
            sharing = true;
        }
    }

    /**
     * Returns true in every case; a null callback throws instead of returning false.
     */
    private boolean prepareDialog(Activity activity, ThirdShareCallback shareCallback) {
        if(null == shareCallback) {
            throw new RuntimeException("callback is null");
        }

        this.callback = shareCallback;

        // A new manager and dialog for each share means an earlier share's callback stops getting
        // results, since onActivityResult uses only the current manager.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                sharing = false;
                if(null != callback) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                sharing = false;
                if(null != callback) {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                sharing = false;
                error.printStackTrace();
                if(null != callback) {
                    // The Facebook error is printed but not passed on; the callback gets only code
                    // -10004.
                    callback.onError(-10004,null,null);
                }
            }
        });

        return true;
    }

    @Override
    public void init(Context context) {

    }
    
}
