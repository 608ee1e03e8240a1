/*
 * Handles the two buttons of the photo-method dialog. Cancel only dismisses the dialog and logs an
 * analytics event, while the Facebook button requests the user's profile picture URL from the
 * Facebook Graph API. A successful response goes to ProfileRequestListener, and the error,
 * exception and bad-status callbacks here report a network failure to the caller. Every callback
 * compares its request id with the static ProfilePhotoManager.requestId, which is set from the
 * send call, so only the latest request is acted on. A loading indicator is shown before sending
 * and is hidden on each path that handles the current request.
 */
package com.nd.overseas.profile;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.net.HttpClient;
import com.nd.overseas.net.Payload;
import com.nd.overseas.net.RequestTask;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.widget.NdToast;

final class PhotoMethodClickListener implements View.OnClickListener {

    final Dialog dialog;
    final Activity activity;
    final NdCallbackListener listener;
    final String facebookId;

    /**
     * Built by ProfilePhotoManager.showPhotoMethodDialog with the dialog it belongs to and the
     * Facebook id found in the user's bindings; listener may be null.
     */
    PhotoMethodClickListener(Dialog dialog, Activity activity, NdCallbackListener listener, String facebookId) {
        this.dialog = dialog;
        this.activity = activity;
        this.listener = listener;
        this.facebookId = facebookId;
    }

    @Override
    public void onClick(View view) {
        int clickId = view.getId();
        if (clickId == Res.id.nd_tv_confirm_btn_cancel) {// Cancel
            dialog.dismiss();
            AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar_click_cancel", "点击头像上传界面取消按钮", "{}", "头像上传");
        } else if (clickId == Res.id.nd_btn_get_fb_profile) {// Facebook
            dialog.dismiss();
            AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar_click_facebook", "点击头像上传界面facebook按钮", "{}", "头像上传");

            // The same Payload instance is given to the response listener and to send, so
            // ProfileRequestListener reads from the object used for this request.
            final Payload payload = new Payload();
            // The task is built with the main looper, and its listeners show toasts and hide the
            // loading indicator.
            RequestTask requestTask = new RequestTask(Looper.getMainLooper());
            requestTask.setResponseListener(new ProfileRequestListener(this, payload, requestTask));
            requestTask.setErrorListener(new RequestTask.OnErrorListener() {
                @Override
                public void onError(int requestId, int responseCode) {
                    // A responseCode of 0 is ignored. Any other value for the current request is
                    // reported to the caller as ND_COM_PLATFORM_ERROR_NETWORK_FAIL and tracked
                    // with code -2.
                    if (responseCode != 0) {
                        if (requestId == ProfilePhotoManager.requestId) {
                            NdToast.showToast(activity, Res.string.nd_net_error);

                            if (listener != null) {
                                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, null);
                            }
                            ProfilePhotoManager.trackAvatarError(activity, -2, activity.getString(Res.string.nd_net_error));

                            LoadingIndicator.hideLoading();
                        }
                    }
                }
            });
            requestTask.setExceptionListener(new RequestTask.OnExceptionListener() {
                @Override
                public void onException(int requestId, int responseCode, Exception e) {
                    if (responseCode != 0) {
                        if (requestId == ProfilePhotoManager.requestId) {
                            NdToast.showToast(activity, Res.string.nd_net_error);

                            if (listener != null) {
                                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, null);
                            }
                            ProfilePhotoManager.trackAvatarError(activity, -2, activity.getString(Res.string.nd_net_error));

                            LoadingIndicator.hideLoading();
                        }
                    }
                }
            });
            requestTask.setStatusCodeListener(new RequestTask.OnStatusCodeListener() {
                @Override
                public void onStatusCode(int requestId, int statusCode) {
                    // Statuses from 200 to 399 pass, so 302 is let through. A 404 or 500 takes the
                    // same network-failure path as the error listener.
                    if (requestId == ProfilePhotoManager.requestId && (statusCode < 200 || statusCode >= 400)) {
                        NdToast.showToast(activity, Res.string.nd_net_error);

                        if (listener != null) {
                            listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, null);
                        }
                        ProfilePhotoManager.trackAvatarError(activity, -2, activity.getString(Res.string.nd_net_error));
                        LoadingIndicator.hideLoading();
                    }
                }
            });

            // With redirect=false the picture endpoint returns JSON describing the image instead
            // of the image itself, and onFbProfileResponse parses that JSON for data.url.
            String requestUrl = String.format("https://graph.facebook.com/v11.0/%1$s/picture?redirect=false", facebookId);
            LoadingIndicator.showLoading(activity);
            // requestId is stored after send returns, so a second tap replaces it and callbacks
            // for the earlier request no longer pass the id checks.
            ProfilePhotoManager.requestId = HttpClient.getInstance().send(requestUrl, payload, null, requestTask, activity);
        }
    }
}
