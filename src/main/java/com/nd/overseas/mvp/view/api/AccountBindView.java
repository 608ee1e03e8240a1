package com.nd.overseas.mvp.view.api;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.List;

/**
 * The user centre: the account and the third-party platforms it can bind.
 */
public interface AccountBindView extends BaseView {
    void refreshDisplay();

    void showThirdPlatformInfo(List<ThirdPlatformEntry> platforms);
}
