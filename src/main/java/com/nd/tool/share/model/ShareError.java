package com.nd.tool.share.model;

import android.content.Context;

import com.tq.my.gp.R;

/**
 * Display text for the error codes a share reports through ShareCallback.onError.
 */
public class ShareError {

    /**
     * -20003: text sharing not supported, -20007: the platform reported a failure, -20013: video
     * sharing not supported. Any other code gets a generic text that shows the code.
     */
    public static String getErrorDesc(Context context, int errorCode) {
        switch (errorCode) {
            case -20003:
                return context.getString(R.string.nd_share_error_text_unsupported);
            case -20007:
                return context.getString(R.string.nd_share_error_failed);
            case -20013:
                return context.getString(R.string.nd_share_error_video_unsupported);
            default:
                return context.getString(R.string.nd_share_error_unknown, errorCode);
        }
    }
}
