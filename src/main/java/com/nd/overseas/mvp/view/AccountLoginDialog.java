/*
 * Builds the e-mail login screen and wires its buttons. The history button and list fill the
 * account field. Login checks both fields before calling AccountApi.accountLogin. Register,
 * forgot-password and third-party each stack another dialog through LoadingIndicator.showDialog,
 * passing that dialog's constructor arguments after the Activity and the same callback. On a
 * successful login, LoadingIndicator.closeAll runs before the caller's listener hears status 0, so
 * the caller gets the user once the screens are gone. A failed check or a server error marks the
 * field concerned and fills the one error view.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.api.AccountApi;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.ui.login.LoginHandler;
import com.nd.overseas.util.SdkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The main login screen: log in with an e-mail account (the e-mail accounts logged in on this
 * device are offered under the field), register one, open the forgot-password page, or go to the
 * third-party logins. Closing it gives the login up once no login screen is left.
 */
public class AccountLoginDialog extends BaseDialog {
    /**
     * The caller's listener: handed on unchanged to the register and third-party dialogs, told of
     * a successful login, and passed to LoginHandler on back.
     */
    private final NdCallbackListener<NdUserInfo> callback;
    private final EditText accountView;
    private final EditText passwordView;
    private final TextView errorView;
    /**
     * Drop-down of earlier e-mail accounts; the history button toggles it and a pick hides it
     * again.
     */
    private final ListView historyView;

    /**
     * account pre-fills the e-mail field; the quick login and the other-account button pass null,
     * which leaves the field as the layout has it.
     */
    public AccountLoginDialog(final Activity activity, String account, final NdCallbackListener<NdUserInfo> callback) {
        super(activity, ThemeRes.layout.nd_dialog_account_login);
        this.callback = callback;
        accountView = findViewById(Res.id.nd_et_account);
        passwordView = findViewById(Res.id.nd_et_password);
        errorView = findViewById(Res.id.nd_tv_error);
        historyView = findViewById(Res.id.nd_lv_login_history);
        if (account != null) {
            accountView.setText(account);
        }
        bindPasswordEye(this, passwordView);

        // Only non-guest accounts with a platform code of 0 or less are kept, so the drop-down
        // offers no guest or third-party account. The adapter and the click handler share this one
        // list, so a position names the same account in both, even after a row is deleted.
        final List<FastLoginStore.Account> accounts = new ArrayList<FastLoginStore.Account>();
        for (FastLoginStore.Account item : FastLoginStore.getAccounts(activity)) {
            if (!item.guest && item.platform <= 0) {
                accounts.add(item);
            }
        }
        historyView.setAdapter(new LoginHistoryAdapter(activity, accounts));
        historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the e-mail is filled in; the password must still be typed.
                accountView.setText(accounts.get(position).userName);
                historyView.setVisibility(View.GONE);
            }
        });
        findViewById(Res.id.nd_btn_login_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click flips the drop-down between shown and gone.
                historyView.setVisibility(historyView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(Res.id.nd_btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(Res.id.nd_btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The register dialog is stacked over this one with the same callback, so a
                // registration reports to the same caller.
                LoadingIndicator.showDialog(AccountRegisterDialog.class, activity, new Class<?>[]{NdCallbackListener.class},
                        new Object[]{callback});
            }
        });
        // The URL is read once, when the dialog is built; a null or empty URL hides the
        // forgot-password button.
        final String forgetPwdUrl = SdkManager.getInstance().getAppInfo().getForgetPwdUrl();
        View forget = findViewById(Res.id.nd_btn_forget_password);
        forget.setVisibility(TextUtils.isEmpty(forgetPwdUrl) ? View.GONE : View.VISIBLE);
        forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page opens in a WebTokenDialog, with an empty string as the second
                // constructor argument.
                LoadingIndicator.showDialog(WebTokenDialog.class, activity, new Class<?>[]{String.class, String.class},
                        new Object[]{forgetPwdUrl, ""});
            }
        });
        findViewById(Res.id.nd_btn_third_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoadingIndicator.showDialog(ThirdLoginDialog.class, activity, new Class<?>[]{NdCallbackListener.class},
                        new Object[]{callback});
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Dismissing first takes this dialog off the stack before LoginHandler checks whether any
        // login screen is left.
        dismiss();
        LoginHandler.cancelIfClosed(getActivityContext(), callback);
    }

    private void login() {
        // The e-mail is trimmed but the password is not, so spaces around a password are sent as
        // typed.
        String account = accountView.getText().toString().trim();
        String password = passwordView.getText().toString();
        // Each check stops at the first failure, so only one message shows at a time.
        if (!SdkUtil.checkAccount(account)) {
            showError(accountView, getActivityContext().getString(Res.string.nd_error_account_format));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(passwordView, getActivityContext().getString(Res.string.nd_error_password_empty));
            return;
        }
        // The loading indicator stays up until the API answers; both branches hide it first.
        showLoading();
        AccountApi.accountLogin(getActivityContext(), account, password, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int status, NdUserInfo user) {
                hideLoading();
                // Status 0 is success; any other status shows the result message under the
                // password field, since the account format has already passed.
                if (status == 0) {
                    LoadingIndicator.closeAll();
                    callback.setResult(getResult());
                    callback.callback(0, user);
                } else {
                    showError(passwordView, getResult());
                }
            }
        });
    }

    /**
     * Changes only the given field's background; the shared error view shows the latest message.
     */
    private void showError(EditText field, String message) {
        field.setBackgroundResource(ThemeRes.drawable.nd_input_base_line_error);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The eye next to a password field shows or hides the password.
     */
    static void bindPasswordEye(BaseDialog dialog, final EditText passwordView) {
        // The dialog's layout must hold an nd_iv_password_eye view; this method looks it up on the
        // dialog it is given.
        final ImageView eye = dialog.findViewById(Res.id.nd_iv_password_eye);
        eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the field each time rather than kept in a flag. A masked
                // field becomes plain text with the open-eye icon; a plain one is masked again.
                boolean hidden = passwordView.getTransformationMethod() instanceof PasswordTransformationMethod;
                passwordView.setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                eye.setImageResource(hidden ? ThemeRes.drawable.nd_icon_eye_on : ThemeRes.drawable.nd_icon_eye);
            }
        });
    }
}
