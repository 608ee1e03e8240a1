package com.nd.overseas.mvp.view.api;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.List;

/**
 * The prompt to bind a third-party account.
 */
public interface ThirdPartyBindView extends BaseView {
    void showThirdPlatformInfo(List<ThirdPlatformEntry> platforms);
}
