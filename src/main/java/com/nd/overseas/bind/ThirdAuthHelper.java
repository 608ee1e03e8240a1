package com.nd.overseas.bind;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.overseas.mvp.view.api.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.widget.NdToast;

/**
 * Third-party authorisation of an already bound account.
 */
public class ThirdAuthHelper {

    /**
     * platformCode is the Platform code the login ran on, and jsonString the platform's account as
     * ThirdLoginCallback.onSuccess gives it.
     */
    public interface AuthCallback {
        void onResult(int platformCode, String jsonString);
    }

    /**
     * Logs the player in to the entry's platform with its plug-in. Only a login reaches the
     * callback, with the loading indicator shown when showLoading is set (the caller hides it once
     * the server has answered); a cancel ends quietly and a failure shows its message. A null
     * entry fails as a platform without a plug-in.
     */
    public static void authorize(final BaseView view, final boolean showLoading, ThirdPlatformEntry entry,
                                 final AuthCallback callback) {
        final Platform platform = entry != null ? entry.getPlatform() : null;
        final Activity activity = view.getActivityContext();
        ThirdPlatformManager.login(activity, platform, new ThirdLoginCallback() {
            @Override
            public void onSuccess(String json) {
                if (showLoading) {
                    view.showLoading();
                }
                callback.onResult(platform.getCode(), json);
            }

            @Override
            public void onCancel() {
                view.hideLoading();
            }

            @Override
            public void onError(int code, String detailCode, String message) {
                view.hideLoading();
                NdToast.showToast(activity, TextUtils.isEmpty(message) ? activity.getString(Res.string.nd_error_common) : message);
            }
        });
    }
}
