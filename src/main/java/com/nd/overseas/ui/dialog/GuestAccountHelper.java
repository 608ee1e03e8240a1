package com.nd.overseas.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.bind.BaseLoginPresenter;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * The guest account of this device: the one it last played as a guest, if any, and a button that
 * logs it in (the server makes it at the first guest login).
 */
public class GuestAccountHelper {

    /**
     * Shows the guest account over the login screens; a login closes them all and reaches the
     * callback. showLoading shows the loading indicator while the server answers.
     */
    public static void showGuestAccount(Activity activity, final boolean showLoading, final NdCallbackListener<NdUserInfo> callback) {
        final BaseDialog dialog = new BaseDialog(activity, ThemeRes.layout.nd_dialog_guest_with_account_lite) {
        };
        String guestName = activity.getString(Res.string.nd_guest_register);
        for (FastLoginStore.Account account : FastLoginStore.getAccounts(activity)) {
            if (account.guest) {
                guestName = account.name;
                break;
            }
        }
        ((TextView) dialog.findViewById(Res.id.nd_tv_guest_account)).setText(guestName);
        dialog.findViewById(Res.id.nd_btn_guest_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BaseLoginPresenter().guestLogin(dialog, callback, false, showLoading);
            }
        });
        dialog.findViewById(Res.id.nd_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.closeDialog();
            }
        });
        dialog.show();
    }
}
