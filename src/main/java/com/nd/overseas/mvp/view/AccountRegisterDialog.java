/*
 * Checks the e-mail format and a non-empty password, then calls AccountApi.register. On status 0,
 * LoadingIndicator.closeAll runs and the caller's listener gets the user and the result message;
 * any other status shows the message. Back, and the back button through closeDialog, only dismiss
 * this dialog and tell the callback nothing. The login screen underneath stays open.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.overseas.api.AccountApi;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.util.SdkUtil;

/**
 * Registers an e-mail account with a password and logs it in. Back returns to the login screen.
 */
public class AccountRegisterDialog extends BaseDialog {
    private final EditText accountView;
    private final EditText passwordView;
    private final TextView errorView;

    /**
     * callback is kept only by the register click handler, which passes it to register.
     */
    public AccountRegisterDialog(Activity activity, final NdCallbackListener<NdUserInfo> callback) {
        super(activity, ThemeRes.layout.nd_dialog_register);
        accountView = findViewById(Res.id.nd_et_account);
        passwordView = findViewById(Res.id.nd_et_password);
        errorView = findViewById(Res.id.nd_tv_error);
        // Reuses the login screen's eye toggle, so this layout needs the same eye view id.
        AccountLoginDialog.bindPasswordEye(this, passwordView);
        findViewById(Res.id.nd_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        findViewById(Res.id.nd_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(callback);
            }
        });
    }

    private void register(final NdCallbackListener<NdUserInfo> callback) {
        // The e-mail is trimmed but the password is not, as on the login screen.
        String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Registration requires the account to pass checkEmailFormat; a failure stops before any
        // network call.
        if (!SdkUtil.checkEmailFormat(account)) {
            showError(getActivityContext().getString(Res.string.nd_error_account_format));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(getActivityContext().getString(Res.string.nd_error_password_empty));
            return;
        }
        // The loading indicator covers the request and is hidden first in the answer, whatever its
        // status.
        showLoading();
        AccountApi.register(getActivityContext(), account, password, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int status, NdUserInfo user) {
                hideLoading();
                // Every SDK dialog is closed through closeAll before the caller is told, as after
                // a login.
                if (status == 0) {
                    LoadingIndicator.closeAll();
                    callback.setResult(getResult());
                    callback.callback(0, user);
                } else {
                    showError(getResult());
                }
            }
        });
    }

    /**
     * Unlike the login screen's showError, no field is marked; only the message shows.
     */
    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }
}
