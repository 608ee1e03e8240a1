/*
 * Two steps share the e-mail field. sendCode checks the address and calls
 * AccountApi.sendEmailCode, then confirms success with a toast and clears the error view. bind
 * checks, in order, the e-mail, the code and a non-empty password, then calls
 * AccountApi.bindEmail. Each check stops at the first failure and puts its message in the one
 * error view. On success only this dialog is closed, before the listener is told, whereas the
 * login screens close every SDK dialog. The close button closes without calling the listener.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.overseas.api.AccountApi;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

/**
 * Gives the logged-in account an e-mail and a password: the server mails a code to the e-mail,
 * which is then entered with the password. The callback gets 0 with the updated user.
 */
public class BindEmailDialog extends BaseDialog {
    private final EditText emailView;
    private final EditText codeView;
    private final EditText passwordView;
    private final TextView errorView;

    public BindEmailDialog(Activity activity, final NdCallbackListener<NdUserInfo> callback) {
        super(activity, Res.layout.nd_dialog_bind_email);
        emailView = findViewById(Res.id.nd_et_account);
        codeView = findViewById(Res.id.nd_et_verify_code);
        passwordView = findViewById(Res.id.nd_et_password);
        errorView = findViewById(Res.id.nd_tv_error);
        // The send button stays active, so a code can be requested again.
        findViewById(Res.id.nd_btn_send_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCode();
            }
        });
        findViewById(Res.id.nd_btn_bind_email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bind(callback);
            }
        });
        // Replaces the listener the base class set on this same button, which called
        // onBackPressed; here it closes directly.
        findViewById(Res.id.nd_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }

    private void sendCode() {
        String email = emailView.getText().toString().trim();
        if (!SdkUtil.checkEmailFormat(email)) {
            showError(getActivityContext().getString(Res.string.nd_error_account_format));
            return;
        }
        // The loading indicator covers the request and is hidden first in the answer.
        showLoading();
        AccountApi.sendEmailCode(getActivityContext(), email, new NdCallbackListener<Void>() {
            @Override
            public void callback(int status, Void data) {
                hideLoading();
                if (status == 0) {
                    // Hides any message left by an earlier failed attempt.
                    errorView.setVisibility(View.GONE);
                    NdToast.showToast(getActivityContext(), Res.string.nd_code_sent);
                } else {
                    showError(getResult());
                }
            }
        });
    }

    private void bind(final NdCallbackListener<NdUserInfo> callback) {
        // The e-mail is read again here, so the field's current text is sent with the code, not
        // necessarily the address the code went to.
        String email = emailView.getText().toString().trim();
        String code = codeView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (!SdkUtil.checkEmailFormat(email)) {
            showError(getActivityContext().getString(Res.string.nd_error_account_format));
            return;
        }
        // checkEmailVerifyCode sets the code format accepted; a failure stops before the network
        // call.
        if (!SdkUtil.checkEmailVerifyCode(code)) {
            showError(getActivityContext().getString(Res.string.nd_error_verify_code_format));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(getActivityContext().getString(Res.string.nd_error_password_empty));
            return;
        }
        showLoading();
        AccountApi.bindEmail(getActivityContext(), email, code, password, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int status, NdUserInfo user) {
                hideLoading();
                if (status == 0) {
                    // The dialog closes before the callback runs, so the caller acts with this
                    // screen gone.
                    closeDialog();
                    callback.setResult(getResult());
                    callback.callback(0, user);
                } else {
                    // The server's message stays on screen with the entered values, so the user
                    // can correct and retry.
                    showError(getResult());
                }
            }
        });
    }

    private void showError(String message) {
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }
}
