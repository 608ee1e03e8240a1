/*
 * The calls the user-centre view makes on its presenter; the two platform getters give the icon
 * resource and display name for a Platform.
 */
package com.nd.overseas.ui.bind.contract;

import com.nd.overseas.third.login.entity.Platform;

/**
 * Presenter of the user centre (AccountBindView).
 */
public interface IAccountBindPresenter {
    void loadThirdPlatforms();

    Platform getFirstThirdPlatform();

    void logoutAccount();

    void bindEmail();

    String getEmail();

    boolean isGuest();

    void finishWithResult();

    int getPlatformIconRes(Platform platform);

    String getPlatformDisplayName(Platform platform);

    void bindThirdPlatformAt(int position);
}
