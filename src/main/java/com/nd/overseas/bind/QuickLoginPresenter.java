/*
 * Drives a quick-login screen through QuickLoginView and hands every login result to the one
 * NdUserInfo callback given at construction. When third-party login is enabled, loadThirdLoginList
 * builds the platform list from the login config held in SdkManager state, fetching that config
 * first if it is not cached. Guest registration goes to GuestAccountHelper, and platform login
 * goes to quickThirdLogin. showFastLoginList chooses between the fast-login account dialog and the
 * main login screen.
 */
package com.nd.overseas.bind;

import android.text.TextUtils;

import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.api.QuickLoginView;
import com.nd.overseas.net.SdkRequest;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdLoginManager;
import com.nd.overseas.ui.bind.contract.QuickLoginContract;
import com.nd.overseas.ui.dialog.GuestAccountHelper;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

public class QuickLoginPresenter extends BaseLoginPresenter implements QuickLoginContract {
    private QuickLoginView view;
    private NdCallbackListener<NdUserInfo> callback;
    /**
     * Holds the list last shown by loadThirdLoginList; it is only assigned inside that method's
     * load action.
     */
    private List<ThirdPlatformEntry> platformList;

    public QuickLoginPresenter(QuickLoginView view, NdCallbackListener<NdUserInfo> callback){
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onGuestRegister(){
        GuestAccountHelper.showGuestAccount(view.getActivityContext(), true, callback);
    }

    @Override
    public void loadThirdLoginList(){
        // When the app hides third-party login, nothing is loaded and the view is never told to
        // show a list.
        if (SdkManager.getInstance().getAppInfo().isShowThirdLogin()) {
            // Both paths share one action, so the list is built the same way whether the config
            // was already cached or has just been requested.
            final Runnable loadAction = new Runnable() {
                @Override
                public void run() {
                    platformList = SdkUtil.parsePlatformList(ThirdLoginManager.getRegisteredPlatforms(), SdkManager.getInstance().getState().thirdLoginConfig, false);
                    view.showThirdLoginList(platformList);
                }
            };
            if (SdkManager.getInstance().getState().thirdLoginConfig != null) {
                loadAction.run();
            } else {
                view.showLoading();
                SdkRequest.loadThirdLoginConfig(view.getActivityContext(), new NdCallbackListener<Void>() {
                    @Override
                    public void callback(int code, Void voidData) {
                        view.hideLoading();
                        // Runs whatever the result code is, so a failed request still shows a list
                        // built from whatever config the state then holds.
                        loadAction.run();
                        // The error message is toasted only when the app has no default platform
                        // list, the request failed and getResult() is non-empty.
                        if (SdkManager.getInstance().getAppInfo().isDefaultThirdLoginEmpty() && code != 0 && !TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(view.getActivityContext(), getResult());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void showFastLoginList(){
        // Only the THIRD_LOGIN main type may show the fast-login dialog; any other type goes
        // straight to the main login.
        if (SdkManager.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
            if (SdkManager.getInstance().getAppInfo().isShowFastLoginList() && FastLoginStore.hasFastLoginAccounts(view.getActivityContext())) {
                LoadingIndicator.closeAll();
                // The parameter-type array and the argument array must stay in the same order:
                // boolean false, then the callback.
                LoadingIndicator.showDialog(FastLoginListDialog.class, view.getActivityContext(),
                        new Class<?>[]{boolean.class, NdCallbackListener.class},
                        new Object[]{false, callback});
            } else {
                LoadingIndicator.closeAll();
            }
        } else {
            LoadingIndicator.showMainLogin();
        }
    }

    @Override
    public void loginWithPlatform(ThirdPlatformEntry entry){
        quickThirdLogin(view, entry, callback);
    }
}
