/*
 * Wires the third-party login layout to a ThirdLoginPresenter: list row clicks and the find-guest
 * button go to the presenter, and the presenter fills the screen back through showThirdLoginList
 * and showAccountLogin. The account-login button does not go through the presenter; it picks its
 * screen from the app's main login type.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.overseas.bind.ThirdLoginPresenter;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.api.ThirdLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.ui.login.LoginHandler;

import java.util.List;

/**
 * The third-party login screen (ThirdLoginPresenter): the platforms, the guest and the game's own
 * logins, the e-mail login and the search for this device's guest account. Closing it goes back
 * as the presenter decides; the login is given up once no login screen is left.
 */
public class ThirdLoginDialog extends BaseDialog implements ThirdLoginView {
    private final ThirdLoginPresenter presenter;
    /**
     * Kept so that the back press and the account-login dialog report to the same caller as the
     * presenter.
     */
    private final NdCallbackListener<NdUserInfo> callback;

    public ThirdLoginDialog(final Activity activity, final NdCallbackListener<NdUserInfo> callback) {
        super(activity, ThemeRes.layout.nd_dialog_account_third_login_lite);
        this.callback = callback;
        presenter = new ThirdLoginPresenter(this, callback);
        ((ListView) findViewById(Res.id.nd_lv_third_login)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the row position is passed on; the adapter's id is not used.
                presenter.onItemClick(position);
            }
        });
        findViewById(Res.id.nd_btn_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With third-party login as the main login, the account login opens as an
                // AccountLoginDialog built from a null String and this callback; the Class array
                // must match that constructor's parameter types.
                if (SdkManager.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
                    LoadingIndicator.showDialog(AccountLoginDialog.class, activity,
                            new Class<?>[]{String.class, NdCallbackListener.class}, new Object[]{null, callback});
                } else {
                    LoadingIndicator.showMainLogin();
                }
            }
        });
        View findGuest = findViewById(Res.id.nd_btn_find_guest_account);
        // Hidden unless the app info enables guest login, so onFindGuestAccount can only be
        // reached then.
        findGuest.setVisibility(SdkManager.getInstance().getAppInfo().isShowGuestLogin() ? View.VISIBLE : View.GONE);
        findGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFindGuestAccount();
            }
        });
        // Called last, after every listener is set, because the presenter answers through methods
        // that touch these views.
        presenter.loadLoginList();
    }

    @Override
    public void onBackPressed() {
        // The presenter handles the back press before LoginHandler gets the activity and callback;
        // this method never calls closeDialog itself.
        presenter.showFastLoginList();
        LoginHandler.cancelIfClosed(getActivityContext(), callback);
    }

    @Override
    public void showThirdLoginList(List<ThirdPlatformEntry> platforms) {
        ((ListView) findViewById(Res.id.nd_lv_third_login)).setAdapter(new PlatformListAdapter(getActivityContext(), platforms, null));
    }

    @Override
    public void showAccountLogin(boolean show) {
        // GONE rather than INVISIBLE, so the button takes no space when hidden.
        findViewById(Res.id.nd_btn_account_login).setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
