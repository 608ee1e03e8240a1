/*
 * The calls the quick-login view makes: guest registration, loading the third-party and fast-login
 * lists, and login with one entry.
 */
package com.nd.overseas.ui.bind.contract;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

/**
 * Presenter of the quick-login screen (QuickLoginView).
 */
public interface QuickLoginContract {
    void onGuestRegister();

    void loadThirdLoginList();

    void showFastLoginList();

    void loginWithPlatform(ThirdPlatformEntry entry);
}
