package com.nd.overseas.platform.config;

import com.nd.overseas.third.share.entity.Share;

/**
 * A share platform of the third_platform_info resource and the IThirdShare class that serves it.
 */
public class SharePlatform {
    private Share share;
    private String className;

    public Share getShare() {
        return share;
    }

    public String getClassName() {
        return className;
    }
}
