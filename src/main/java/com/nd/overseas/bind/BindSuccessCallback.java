package com.nd.overseas.bind;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

/**
 * Told when the platform of entry has been bound to the logged-in account.
 */
public interface BindSuccessCallback {
    void onBindSuccess(ThirdPlatformEntry entry);
}
