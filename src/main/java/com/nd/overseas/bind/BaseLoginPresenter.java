package com.nd.overseas.bind;

import com.nd.overseas.api.AccountApi;
import com.nd.overseas.mvp.view.api.BaseView;
import com.nd.overseas.mvp.view.api.QuickLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.widget.NdToast;

/**
 * Base of the login presenters: the guest and third-party logins. A login closes the view and every
 * login dialog, then reaches the callback with the user (stored by the request). A refused login
 * shows the server's message; the player stays on the screen unless reportFailure is set, which
 * closes it and hands the failure on.
 */
public class BaseLoginPresenter {

    /**
     * Logs in the guest account of this device (the server makes it at the first guest login).
     */
    public void guestLogin(BaseView view, NdCallbackListener<NdUserInfo> callback, boolean reportFailure, boolean showLoading) {
        if (showLoading) {
            view.showLoading();
        }
        AccountApi.guestLogin(view.getActivityContext(), loginResult(view, callback, reportFailure));
    }

    /**
     * Logs in with the entry's platform: its plug-in first, then the account server.
     */
    public void thirdLogin(final BaseView view, ThirdPlatformEntry entry, final NdCallbackListener<NdUserInfo> callback) {
        ThirdAuthHelper.authorize(view, true, entry, new ThirdAuthHelper.AuthCallback() {
            @Override
            public void onResult(int platformCode, String jsonString) {
                AccountApi.thirdLogin(view.getActivityContext(), platformCode, jsonString, loginResult(view, callback, false));
            }
        });
    }

    /**
     * The quick-login screen's third-party login: the same as thirdLogin.
     */
    public void quickThirdLogin(QuickLoginView view, ThirdPlatformEntry entry, NdCallbackListener<NdUserInfo> callback) {
        thirdLogin(view, entry, callback);
    }

    private NdCallbackListener<NdUserInfo> loginResult(final BaseView view, final NdCallbackListener<NdUserInfo> callback,
                                                       final boolean reportFailure) {
        return new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int status, NdUserInfo user) {
                view.hideLoading();
                if (status != 0) {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                }
                if (status == 0 || reportFailure) {
                    view.closeDialog();
                    LoadingIndicator.closeAll();
                    callback.setResult(getResult());
                    callback.callback(status, user);
                }
            }
        };
    }
}
