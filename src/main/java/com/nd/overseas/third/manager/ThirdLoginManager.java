package com.nd.overseas.third.manager;

import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.Set;

/**
 * The login side of ThirdPlatformManager, under the name the login screens use.
 */
public class ThirdLoginManager {

    /**
     * The same as ThirdPlatformManager.getLoginPlatforms().
     */
    public static Set<ThirdPlatformEntry> getRegisteredPlatforms() {
        return ThirdPlatformManager.getLoginPlatforms();
    }
}
