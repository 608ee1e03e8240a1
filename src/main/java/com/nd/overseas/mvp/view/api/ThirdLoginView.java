/*
 * Lets the presenter fill the platform list and show or hide the account-login button.
 */
package com.nd.overseas.mvp.view.api;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.List;

/**
 * The third-party login screen.
 */
public interface ThirdLoginView extends BaseView {
    void showThirdLoginList(List<ThirdPlatformEntry> platforms);

    void showAccountLogin(boolean show);
}
