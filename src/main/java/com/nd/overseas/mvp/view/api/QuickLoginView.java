/*
 * Lets a presenter fill the quick-login screen with the platforms it can log in through.
 */
package com.nd.overseas.mvp.view.api;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.List;

/**
 * The quick-login screen.
 */
public interface QuickLoginView extends BaseView {
    void showThirdLoginList(List<ThirdPlatformEntry> platforms);
}
