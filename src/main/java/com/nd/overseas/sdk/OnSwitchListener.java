package com.nd.overseas.sdk;

/**
 * Told when the logged-in account was replaced by another one.
 */
public interface OnSwitchListener {
    void onSwitch(NdUserInfo userInfo);
}
