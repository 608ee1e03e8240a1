/*
 * Fetches a user's Facebook profile picture URL for use as an avatar. showPhotoMethodDialog checks
 * login, the profile-photo feature flag and a Facebook binding, then shows a bottom dialog whose
 * clicks go to PhotoMethodClickListener. That listener sends the request, and
 * ProfileRequestListener hands a matching response to onFbProfileResponse, which parses it and
 * calls the caller back with the URL or an error code. The static requestId links these classes:
 * it holds the id of the latest request, and every request callback checks against it. Outcomes
 * are also logged as analytics events through trackUploadError or trackAvatarError.
 */
package com.nd.overseas.profile;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.net.HttpClient;
import com.nd.overseas.net.Payload;
import com.nd.overseas.net.RequestTask;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.widget.NdToast;

import java.util.List;

import org.json.JSONObject;

public class ProfilePhotoManager {

    /**
     * Id of the most recent Facebook picture request. PhotoMethodClickListener writes it and all
     * its request callbacks read it; it is 0 until a request is sent.
     */
    static int requestId = 0;

    /**
     * Passes requestId and requestTask to HttpClient.setCallback first, ignoring any exception
     * from that call, then reads the payload.
     */
    static <T> void onFbProfileResponse(Activity activity, Payload payload, int requestId, RequestTask requestTask, NdCallbackListener<T> listener) {
        try {
            HttpClient.getInstance().setCallback(requestId, requestTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null or zero-length body counts as a failure: the caller gets -3, and the tracking
        // event carries -3 with the fetch-exception message.
        if (payload.getData() == null || payload.getData().length == 0) {
            LogDebug.e("ProfilePhotoManager", "Empty response!", activity);
            NdToast.showToast(activity, Res.string.nd_get_fb_profile_exception);

            if (listener != null) {
                listener.callback(-3, null);
            }
            trackAvatarError(activity, -3, activity.getString(Res.string.nd_get_fb_profile_exception));
        } else {
            String jsonStr = new String(payload.getData());
            LogDebug.d("ProfilePhotoManager", "responseFbProfile:" + jsonStr, activity);

            try {
                // Expects a body shaped like {"data":{"url":"..."}}. A missing key, an empty url
                // or malformed JSON falls out of this block to the shared failure path below.
                JSONObject jsonRoot = new JSONObject(jsonStr);
                if (jsonRoot.has("data")) {
                    JSONObject jsonData = jsonRoot.getJSONObject("data");
                    if (jsonData.has("url")) {
                        String photoUrl = jsonData.getString("url");
                        if (!TextUtils.isEmpty(photoUrl)) {
                            if (listener != null) {
                                try {
                                    // The cast to T is unchecked and, because of erasure, does not
                                    // fail here. If the callback itself throws, it is called once
                                    // more with a null result, still with code 0.
                                    listener.callback(0, (T) photoUrl);
                                } catch (Exception e) {
                                    listener.callback(0, null);
                                }
                            }
                            AnalyticsHelper.customEvent(activity, "ndsdk_get_user_avatar_success", "获取头像地址成功", "{\"avatar_url\":\"" + photoUrl + "\"}", "头像上传");
                            // Returning here is what skips the failure reporting that follows.
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached for every non-empty body that did not yield a url, with the same -3
            // reporting as the empty case.
            NdToast.showToast(activity, Res.string.nd_get_fb_profile_exception);
            if (listener != null) {
                listener.callback(-3, null);
            }
            trackAvatarError(activity, -3, activity.getString(Res.string.nd_get_fb_profile_exception));
        }
    }

    /**
     * Logs the rejections from showPhotoMethodDialog that happen before the dialog opens, as
     * errorCode/errorMsg JSON.
     */
    private static void trackUploadError(Activity activity, int errorCode, String errorMsg) {
        JSONObject params = new JSONObject();
        try {
            params.put("errorCode", errorCode);
            params.put("errorMsg", errorMsg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar_error", "点击头像上传界面出错", params.toString(), "头像上传");
    }

    /**
     * Rejects in a fixed order, each time with a callback and a tracked error and no dialog: not
     * logged in (callback -5, tracked -1), feature off (callback -1, tracked 3), no Facebook
     * binding (callback -1, tracked 0).
     */
    public static <T> void showPhotoMethodDialog(final Activity activity, final NdCallbackListener<T> listener) {
        AnalyticsHelper.customEvent(activity, "ndsdk_show_upload_user_avatar", "点击头像上传界面", "{}", "头像上传");

        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        if (!SdkManager.getInstance().isLoggedIn() || user == null) {
            if (listener != null) {
                listener.callback(-5, null);
            }
            trackUploadError(activity, -1, "用户未登录");
            return;
        }

        if (!SdkManager.getInstance().getState().profilePhotoEnabled) {
            NdToast.showToast(activity, Res.string.nd_customer_post_profile_closed);

            if (listener != null) {
                listener.callback(-1, null);
            }
            trackUploadError(activity, 3, "未开启上传头像功能");
            return;
        }

        List<PlatformBindInfo> bindList = user.getHasBindPlatformList();
        String facebookId = "";
        boolean facebookBound = false;
        if (bindList != null) {
            // The loop does not break, so if several Facebook bindings exist, the id of the last
            // one is used.
            for (PlatformBindInfo platformInfo : bindList) {
                if (platformInfo.getThirdType() == Platform.FACEBOOK.getCode()) {
                    facebookBound = true;
                    facebookId = platformInfo.getThirdId();
                }
            }
        }

        if (!facebookBound) {
            NdToast.showToast(activity, Res.string.nd_no_bind_facebook);

            if (listener != null) {
                listener.callback(-1, null);
            }
            trackUploadError(activity, 0, "未绑定facebook");
            return;
        }

        final Dialog dialog = new Dialog(activity, Res.style.nd_bottom_dialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from(activity).inflate(Res.layout.nd_dialog_profile_photo_method, null);

        // One listener instance serves both buttons and tells them apart by view id.
        final PhotoMethodClickListener clickListener = new PhotoMethodClickListener(dialog, activity, listener, facebookId);
        root.findViewById(Res.id.nd_btn_get_fb_profile).setOnClickListener(clickListener);
        root.findViewById(Res.id.nd_tv_confirm_btn_cancel).setOnClickListener(clickListener);

        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // The window spans the full display width and sits at the bottom edge.
        lp.width = activity.getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the layout's natural
        // content height, which becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();
        // Window alpha 0.9 makes the whole dialog slightly translucent.
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);

        dialog.show();
    }

    /**
     * Uses the same params shape as trackUploadError but logs the avatar-fetch error event.
     * PhotoMethodClickListener passes -2 for network failures, and onFbProfileResponse passes -3
     * for bad responses.
     */
    static void trackAvatarError(Activity activity, int error, String msg) {
        JSONObject params = new JSONObject();
        try {
            params.put("errorCode", error);
            params.put("errorMsg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AnalyticsHelper.customEvent(activity, "ndsdk_get_user_avatar_error", "获取头像地址出错", params.toString(), "头像上传");
    }
}
