package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.bind.BaseLoginPresenter;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdLoginManager;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.ui.login.LoginHandler;
import com.nd.overseas.util.SdkUtil;

import java.util.List;

/**
 * The accounts logged in on this device (FastLoginStore). Picking one logs it in again the way it
 * logged in last: the guest account at once, a third-party account through its platform, an
 * e-mail account on the login screen with its e-mail filled in. Another account is logged in on
 * the quick login (THIRD_LOGIN games) or the login screen; guestMode also offers the guest
 * account. Closing it gives the login up once no login screen is left.
 */
public class FastLoginListDialog extends BaseDialog {
    private final NdCallbackListener<NdUserInfo> callback;
    private final BaseLoginPresenter presenter = new BaseLoginPresenter();

    public FastLoginListDialog(final Activity activity, boolean guestMode, final NdCallbackListener<NdUserInfo> callback) {
        super(activity, Res.layout.nd_dialog_fast_login_list);
        this.callback = callback;
        final List<FastLoginStore.Account> accounts = FastLoginStore.getAccounts(activity);
        ListView list = findViewById(Res.id.nd_lv_login_history);
        list.setAdapter(new LoginHistoryAdapter(activity, accounts));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                login(accounts.get(position));
            }
        });
        View guest = findViewById(Res.id.nd_btn_guest_login);
        guest.setVisibility(guestMode ? View.VISIBLE : View.GONE);
        guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.guestLogin(FastLoginListDialog.this, callback, false, true);
            }
        });
        findViewById(Res.id.nd_btn_other_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SdkManager.getInstance().getAppInfo().getMainLoginType() == MainLoginType.THIRD_LOGIN) {
                    LoadingIndicator.showDialog(QuickLoginDialog.class, activity, new Class<?>[]{NdCallbackListener.class},
                            new Object[]{callback});
                } else {
                    LoadingIndicator.showDialog(AccountLoginDialog.class, activity,
                            new Class<?>[]{String.class, NdCallbackListener.class}, new Object[]{null, callback});
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        dismiss();
        LoginHandler.cancelIfClosed(getActivityContext(), callback);
    }

    private void login(FastLoginStore.Account account) {
        if (account.guest) {
            presenter.guestLogin(this, callback, false, true);
        } else if (account.platform > 0) {
            ThirdPlatformEntry entry = SdkUtil.findPlatform(ThirdLoginManager.getRegisteredPlatforms(),
                    Platform.getPlatform(account.platform), "", false);
            presenter.thirdLogin(this, entry, callback);
        } else {
            LoadingIndicator.showDialog(AccountLoginDialog.class, getActivityContext(),
                    new Class<?>[]{String.class, NdCallbackListener.class}, new Object[]{account.userName, callback});
        }
    }
}
