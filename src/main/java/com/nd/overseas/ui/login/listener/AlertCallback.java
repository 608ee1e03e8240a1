package com.nd.overseas.ui.login.listener;

/**
 * The button of a one-button dialog, and whether the dialog may be dismissed without it.
 */
public interface AlertCallback {
    void onConfirm();

    boolean isCancelable();
}
