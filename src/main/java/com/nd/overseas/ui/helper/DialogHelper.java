package com.nd.overseas.ui.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nd.overseas.mvp.view.AccountBindDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.ThirdPartyBindDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.ui.login.listener.AlertCallback;
import com.nd.overseas.ui.login.listener.ConfirmCallback;

/**
 * The SDK's prompts: the bind dialogs, a two-button confirm dialog and a one-button alert (the
 * last two on the theme's nd_dialog_confirm and nd_dialog_alert layouts). A title of 0 or an empty title shows no title; a
 * button given no text keeps the layout's word. A pressed button closes the dialog, then calls back.
 */
public class DialogHelper {

    /**
     * The user centre (AccountBindDialog) when userCenter is set, else the prompt to bind a
     * third-party account (ThirdPartyBindDialog); the callback gets their results.
     */
    public static void showBindDialog(Activity activity, boolean userCenter, NdCallbackListener<NdUserInfo> callback) {
        LoadingIndicator.showDialog(userCenter ? AccountBindDialog.class : ThirdPartyBindDialog.class, activity,
                new Class<?>[]{NdCallbackListener.class}, new Object[]{callback});
    }

    public static void showConfirmDialogRes(Activity activity, int titleRes, int contentRes, int cancelRes,
                                            int confirmRes, ConfirmCallback callback) {
        showConfirmDialog(activity, getString(activity, titleRes), getString(activity, contentRes),
                getString(activity, cancelRes), getString(activity, confirmRes), callback);
    }

    public static void showAlertDialogRes(Activity activity, int titleRes, int contentRes, int confirmRes,
                                          AlertCallback callback) {
        showAlertDialog(activity, getString(activity, titleRes), getString(activity, contentRes),
                getString(activity, confirmRes), callback);
    }

    /**
     * The back key counts as the cancel button.
     */
    public static void showConfirmDialog(Activity activity, String title, String content, String cancel,
                                         String confirm, final ConfirmCallback callback) {
        final Dialog dialog = createDialog(activity, ThemeRes.layout.nd_dialog_confirm, title, content, confirm);
        setButtonText(dialog, Res.id.nd_tv_confirm_btn_cancel, cancel);
        dialog.findViewById(Res.id.nd_tv_confirm_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onCancel();
            }
        });
        dialog.findViewById(Res.id.nd_tv_confirm_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                callback.onCancel();
            }
        });
        dialog.show();
    }

    /**
     * The back key closes the dialog, without a callback, only when the callback allows it.
     */
    public static void showAlertDialog(Activity activity, String title, String content, String confirm,
                                       final AlertCallback callback) {
        final Dialog dialog = createDialog(activity, ThemeRes.layout.nd_dialog_alert, title, content, confirm);
        dialog.findViewById(Res.id.nd_tv_confirm_btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callback.onConfirm();
            }
        });
        dialog.setCancelable(callback.isCancelable());
        dialog.show();
    }

    private static String getString(Context context, int resId) {
        return resId == 0 ? null : context.getString(resId);
    }

    private static Dialog createDialog(Activity activity, int layoutId, String title, String content, String confirm) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        BaseDialog.fitWidth(dialog);
        TextView titleView = dialog.findViewById(Res.id.nd_tv_confirm_title);
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
        }
        ((TextView) dialog.findViewById(Res.id.nd_tv_confirm_content)).setText(content);
        setButtonText(dialog, Res.id.nd_tv_confirm_btn_confirm, confirm);
        return dialog;
    }

    private static void setButtonText(Dialog dialog, int id, String text) {
        if (!TextUtils.isEmpty(text)) {
            ((TextView) dialog.findViewById(id)).setText(text);
        }
    }
}
