/*
 * Stand-in for the Facebook SDK's ShareDialog. There is no Facebook app here: show() plays the
 * user at the share screen and returns the result to the activity that showed the dialog,
 * through that activity's onActivityResult on the main thread, as the framework does when the
 * Facebook activity finishes. The host passes it to the CallbackManager, which reaches the
 * callback registered here. As in the Facebook SDK, show() starts a pending call and the result
 * carries its id: only the dialog that showed it answers, once; any other result is ignored.
 *
 * The run chooses what the user does with the static field outcome (or, at start, the system
 * property facebook.share.outcome): POST posts the content and succeeds with a post id made
 * from the content, CANCEL backs out, ERROR makes the post fail. Content with nothing to post
 * (a link that is not http or https, a photo without an image) always fails.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.UUID;

public class ShareDialog {

    public enum Outcome { POST, CANCEL, ERROR }

    public static Outcome outcome =
            Outcome.valueOf(System.getProperty("facebook.share.outcome", "POST").toUpperCase());

    /** The Facebook SDK's request code for share dialogs (0xface + 2). */
    static final int REQUEST_CODE = 0xface + 2;
    static final String EXTRA_POST_ID = "postId";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_CALL_ID = "callId";

    private final Activity activity;
    private String pendingCallId;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (pendingCallId == null || data == null
                        || !pendingCallId.equals(data.getStringExtra(EXTRA_CALL_ID))) {
                    return;
                }
                pendingCallId = null;
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                }
            }
        });
    }

    public void show(ShareContent content) {
        String posted = content.describe();
        final Intent data = new Intent();
        pendingCallId = UUID.randomUUID().toString();
        data.putExtra(EXTRA_CALL_ID, pendingCallId);
        final int resultCode;
        if (posted == null) {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_ERROR, "nothing to share in " + content.getClass().getSimpleName());
        } else if (outcome == Outcome.CANCEL) {
            resultCode = Activity.RESULT_CANCELED;
        } else if (outcome == Outcome.ERROR) {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_ERROR, "post failed: " + posted);
        } else {
            resultCode = Activity.RESULT_OK;
            data.putExtra(EXTRA_POST_ID, Integer.toHexString(posted.hashCode()));
        }
        CallbackManager.postResult(activity, REQUEST_CODE, resultCode, data);
    }
}
