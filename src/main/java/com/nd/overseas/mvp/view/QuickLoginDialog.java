/*
 * Serves as the view for QuickLoginPresenter. The constructor creates the presenter with this view
 * and the callback and wires the clicks to it. It then calls loadThirdLoginList, and the presenter
 * hands the entries back through showThirdLoginList. A row click reads platforms, which only
 * showThirdLoginList sets. The e-mail button opens the login screen with no account filled in and
 * the same callback.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.nd.overseas.bind.QuickLoginPresenter;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.api.QuickLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.ui.login.LoginHandler;

import java.util.List;

/**
 * The quick login (QuickLoginPresenter), opened from the list of earlier accounts to log in with
 * another one: the platforms, a guest account and the e-mail login. Closing it goes back to that
 * list; the login is given up once no login screen is left.
 */
public class QuickLoginDialog extends BaseDialog implements QuickLoginView {
    private final QuickLoginPresenter presenter;
    /**
     * Shared with the presenter and the login screen, and checked by LoginHandler on back.
     */
    private final NdCallbackListener<NdUserInfo> callback;
    /**
     * Set by showThirdLoginList and read by the row click handler.
     */
    private List<ThirdPlatformEntry> platforms;

    public QuickLoginDialog(final Activity activity, final NdCallbackListener<NdUserInfo> callback) {
        super(activity, ThemeRes.layout.nd_dialog_account_third_login_lite);
        this.callback = callback;
        // The presenter is created before any click can reach it and gets the same callback as
        // this dialog.
        presenter = new QuickLoginPresenter(this, callback);
        ((ListView) findViewById(Res.id.nd_lv_third_login)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.loginWithPlatform(platforms.get(position));
            }
        });
        findViewById(Res.id.nd_btn_account_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingIndicator.showDialog(AccountLoginDialog.class, activity,
                        new Class<?>[]{String.class, NdCallbackListener.class}, new Object[]{null, callback});
            }
        });
        Button guest = findViewById(Res.id.nd_btn_find_guest_account);
        // The layout's button text is replaced by the guest-register text. The app info decides
        // whether the button shows at all.
        guest.setText(Res.string.nd_guest_register);
        guest.setVisibility(SdkManager.getInstance().getAppInfo().isShowGuestLogin() ? View.VISIBLE : View.GONE);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onGuestRegister();
            }
        });
        // Runs last, once every view is wired, so the entries it returns have a list to fill.
        presenter.loadThirdLoginList();
    }

    @Override
    public void onBackPressed() {
        // Back does not dismiss this dialog itself. It asks the presenter for the fast-login list,
        // then lets LoginHandler decide whether the login is given up.
        presenter.showFastLoginList();
        LoginHandler.cancelIfClosed(getActivityContext(), callback);
    }

    @Override
    public void showThirdLoginList(List<ThirdPlatformEntry> platforms) {
        // Kept for the click handler; a new adapter is built on each call, so a later call
        // replaces the rows.
        this.platforms = platforms;
        ((ListView) findViewById(Res.id.nd_lv_third_login)).setAdapter(new PlatformListAdapter(getActivityContext(), platforms, null));
    }
}
