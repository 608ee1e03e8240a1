package com.nd.overseas.third.share.more.inner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.overseas.third.share.ThirdShareCallback;

/**
 * Shares to the WhatsApp app: an ACTION_SEND intent to its package, started for a result. A
 * result of RESULT_OK is a success, any other a cancel. Without WhatsApp the share ends at once
 * with onError(-10005). Only the latest share's callback is kept.
 */
public class WhatsAppNdShare {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final int REQUEST_CODE = 0x3a5;

    private ThirdShareCallback callback;

    public void init(Context context) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        ThirdShareCallback shareCallback = callback;
        callback = null;
        if (resultCode == Activity.RESULT_OK) {
            shareCallback.onSuccess();
        } else {
            shareCallback.onCancel();
        }
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void shareImage(Activity activity, Uri uri, ThirdShareCallback shareCallback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        send(activity, intent, shareCallback);
    }

    public void shareText(Activity activity, String text, ThirdShareCallback shareCallback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(activity, intent, shareCallback);
    }

    /**
     * The text is the description and the url, one per line; a thumbnail, if any, goes as the
     * image the text is the caption of.
     */
    public void shareURL(Activity activity, String title, String description, Uri thumbUri, String url, ThirdShareCallback shareCallback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(description) ? url : description + "\n" + url);
        if (thumbUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, thumbUri);
        } else {
            intent.setType("text/plain");
        }
        send(activity, intent, shareCallback);
    }

    private void send(Activity activity, Intent intent, ThirdShareCallback shareCallback) {
        intent.setPackage(WHATSAPP_PACKAGE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            shareCallback.onError(-10005, null, "WhatsApp is not installed");
            return;
        }
        callback = shareCallback;
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
