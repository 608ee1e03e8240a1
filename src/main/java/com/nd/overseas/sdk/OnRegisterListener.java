package com.nd.overseas.sdk;

/**
 * Told when a login created a new account.
 */
public interface OnRegisterListener {
    void onRegister();
}
