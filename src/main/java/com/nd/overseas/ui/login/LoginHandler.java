package com.nd.overseas.ui.login;

import android.app.Activity;
import android.content.Context;

import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.bind.BaseLoginPresenter;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.AccountLoginDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.mvp.view.api.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.ui.helper.LoadingIndicator;

/**
 * The main login flow. It opens the list of this device's earlier accounts when the game shows it
 * and there are some, else the main login screen of the game's MainLoginType: the third-party
 * list for THIRD_LOGIN, the e-mail login otherwise. The listener gets one result: 0 with the user,
 * who is then the SDK's stored user, or -12 once the player has closed every login screen.
 */
public class LoginHandler {

    public void login(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        NdCallbackListener<NdUserInfo> callback = storeUser(listener);
        NdAppInfo appInfo = SdkManager.getInstance().getAppInfo();
        if (appInfo.isShowFastLoginList() && FastLoginStore.hasFastLoginAccounts(activity)) {
            LoadingIndicator.showDialog(FastLoginListDialog.class, activity, new Class<?>[]{boolean.class, NdCallbackListener.class},
                    new Object[]{false, callback});
        } else {
            showLoginScreen(activity, callback);
        }
    }

    /**
     * Logs in the guest account of this device with no screen; a failure reaches the listener.
     */
    public void guestLogin(final Activity activity, NdCallbackListener<NdUserInfo> listener) {
        BaseView view = new BaseView() {
            @Override
            public Activity getActivityContext() {
                return activity;
            }

            @Override
            public void showLoading() {
                LoadingIndicator.showLoading(activity);
            }

            @Override
            public void hideLoading() {
                LoadingIndicator.hideLoading();
            }

            @Override
            public void closeDialog() {
            }
        };
        new BaseLoginPresenter().guestLogin(view, storeUser(listener), true, true);
    }

    /**
     * Opens the main login screen of the game's MainLoginType on top of the open dialogs.
     */
    public static void showLoginScreen(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        if (SdkManager.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
            LoadingIndicator.showDialog(ThirdLoginDialog.class, activity, new Class<?>[]{NdCallbackListener.class},
                    new Object[]{callback});
        } else {
            LoadingIndicator.showDialog(AccountLoginDialog.class, activity, new Class<?>[]{String.class, NdCallbackListener.class},
                    new Object[]{null, callback});
        }
    }

    /**
     * Called when the player has closed a login screen: once no dialog is left open, the login
     * has been given up.
     */
    public static void cancelIfClosed(Context context, NdCallbackListener<NdUserInfo> callback) {
        if (LoadingIndicator.getCurrentDialog() == null) {
            callback.setResult(context.getString(Res.string.nd_error_cancel));
            callback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
        }
    }

    /**
     * A successful login's user becomes the SDK's stored user (SdkManager reads it after login).
     */
    private static NdCallbackListener<NdUserInfo> storeUser(final NdCallbackListener<NdUserInfo> listener) {
        return new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int statusCode, NdUserInfo user) {
                if (statusCode == 0 && user != null) {
                    SdkManager.getInstance().setUserInfo(user);
                }
                listener.setResult(getResult());
                listener.callback(statusCode, user);
            }
        };
    }
}
