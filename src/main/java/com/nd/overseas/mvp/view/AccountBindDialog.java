/*
 * Wires the user-centre layout to AccountBindPresenter: every button and list row forwards to the
 * presenter, and the presenter calls refreshDisplay and showThirdPlatformInfo back through
 * AccountBindView. The header shows the first third-party platform and the e-mail. The platform
 * list gets its adapter only in showThirdPlatformInfo.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.overseas.bind.AccountBindPresenter;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.api.AccountBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.List;

/**
 * The user centre (AccountBindPresenter): the account, binding an e-mail, the platforms with the
 * accounts bound to them (picking another binds it), and switching account. Closing it reports
 * through the presenter.
 */
public class AccountBindDialog extends BaseDialog implements AccountBindView {
    private final AccountBindPresenter presenter;

    public AccountBindDialog(Activity activity, NdCallbackListener<NdUserInfo> callback) {
        super(activity, ThemeRes.layout.nd_dialog_account_user_center_lite);
        // The presenter must be assigned before refreshDisplay below, which reads all its values
        // from it.
        presenter = new AccountBindPresenter(this, callback);
        ((ListView) findViewById(Res.id.nd_lv_third_platform)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is passed as is, so it has to match the order of the list last
                // given to showThirdPlatformInfo.
                presenter.bindThirdPlatformAt(position);
            }
        });
        findViewById(Res.id.nd_btn_bind_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.bindEmail();
            }
        });
        findViewById(Res.id.nd_btn_switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.logoutAccount();
            }
        });
        // The header is filled at once from the presenter; the list stays empty until
        // showThirdPlatformInfo sets an adapter.
        refreshDisplay();
        presenter.loadThirdPlatforms();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not dismiss the dialog here; closing and reporting are
        // left to the presenter.
        presenter.finishWithResult();
    }

    @Override
    public void refreshDisplay() {
        Platform first = presenter.getFirstThirdPlatform();
        ((ImageView) findViewById(Res.id.nd_iv_platform_icon)).setImageResource(presenter.getPlatformIconRes(first));
        ((TextView) findViewById(Res.id.nd_tv_account_name)).setText(presenter.getPlatformDisplayName(first));
        String email = presenter.getEmail();
        ((TextView) findViewById(Res.id.nd_tv_email)).setText(email);
        findViewById(Res.id.nd_btn_bind_email).setVisibility(TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showThirdPlatformInfo(List<ThirdPlatformEntry> platforms) {
        // With no logged-in user, the adapter gets a null account list instead of the user's bound
        // accounts.
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        ((ListView) findViewById(Res.id.nd_lv_third_platform)).setAdapter(new PlatformListAdapter(getActivityContext(),
                platforms, user != null ? user.getThirdAccountList() : null));
    }
}
