/*
 * Adapts WhatsAppNdShare to the IThirdShare contract: each lifecycle and share method forwards its
 * arguments unchanged and in the same order to one delegate, adding no state or logic of its own.
 */
package com.nd.overseas.third.share.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.more.inner.WhatsAppNdShare;

public class WhatsAppShare implements IThirdShare {

    /**
     * Created in the constructor and never reassigned, so it is non-null for every forwarded call
     * on this instance.
     */
    private WhatsAppNdShare mInnerShare;

    public WhatsAppShare(){
        mInnerShare = new WhatsAppNdShare();
    }

    @Override
    public void init(Context context) {
        mInnerShare.init(context);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mInnerShare.onActivityResult(activity,requestCode,resultCode,data);
    }

    @Override
    public void onPause(Activity activity) {
        mInnerShare.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        mInnerShare.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mInnerShare.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mInnerShare.onStop(activity);
    }

    /**
     * The Uri is handed over as is; resolving and reading it is left to the delegate.
     */
    @Override
    public void shareImage(Activity activity, final Uri uri, final ThirdShareCallback callback) {
        mInnerShare.shareImage(activity,uri,callback);
    }

    @Override
    public void shareText(Activity activity, String text, ThirdShareCallback callback) {
        mInnerShare.shareText(activity,text,callback);
    }

    @Override
    public void shareURL(Activity activity, final String title, final String description, final Uri thumbUri, final String url, final ThirdShareCallback callback) {
        // Title, description, thumbnail Uri and link are passed in declared order; swapping two
        // String arguments here would still compile, so keep the order matched to the delegate's
        // signature.
        mInnerShare.shareURL(activity,title,description,thumbUri,url,callback);
    }
}
