package com.nd.overseas.third.share;

import android.content.Context;

import com.tq.my.gp.R;

/**
 * Display text for the error codes a share reports through ThirdShareCallback.onError.
 */
public class ShareError {

    /**
     * -10004: the platform reported a failure, -10005: this kind of share is not supported. Any
     * other code gets a generic text that shows the code.
     */
    public static String getErrorDesc(Context context, int errorCode) {
        switch (errorCode) {
            case -10004:
                return context.getString(R.string.nd_share_error_failed);
            case -10005:
                return context.getString(R.string.nd_share_error_unsupported);
            default:
                return context.getString(R.string.nd_share_error_unknown, errorCode);
        }
    }
}
