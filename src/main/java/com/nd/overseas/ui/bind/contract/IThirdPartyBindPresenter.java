/*
 * The calls the bind-prompt view makes: load the platforms, bind one chosen entry, and finish with
 * the result.
 */
package com.nd.overseas.ui.bind.contract;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

/**
 * Presenter of the bind prompt (ThirdPartyBindView).
 */
public interface IThirdPartyBindPresenter {
    void loadThirdPlatforms();

    void bindThirdPlatform(ThirdPlatformEntry platformEntry);

    void finishWithResult();
}
