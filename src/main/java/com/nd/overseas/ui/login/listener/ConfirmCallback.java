package com.nd.overseas.ui.login.listener;

/**
 * Buttons of a two-button dialog. Both do nothing unless overridden.
 */
public class ConfirmCallback {
    public void onCancel() {
    }

    public void onConfirm() {
    }
}
