package com.nd.overseas.platform.config;

import com.nd.overseas.third.login.entity.Platform;

/**
 * A login platform of the third_platform_info resource and the IThirdLogin class that serves it.
 */
public class LoginPlatform {
    private Platform platform;
    private String className;

    public Platform getPlatform() {
        return platform;
    }

    public String getClassName() {
        return className;
    }
}
