/*
 * The calls the view of one bound account makes: look up its bind info by third type, get its
 * icon, unbind, verify, and check whether binding is available at a given time.
 */
package com.nd.overseas.ui.bind.contract;

import com.nd.overseas.sdk.PlatformBindInfo;

/**
 * Presenter of the screen of one bound third-party account (ThirdBindView).
 */
public interface ThirdBindContract {
    PlatformBindInfo findBindInfo(int thirdType);

    int getPlatformIcon(int platformType);

    void unbindPlatform(String url, String openId, int platformType);

    void verifyPlatform(int platformType, String openId);

    boolean isBindAvailable(int userStatus, int activityStatus, long curTimestamp, long startTimestamp, long endTimestamp);
}
