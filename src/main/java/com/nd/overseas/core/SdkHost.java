package com.nd.overseas.core;

import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * The state of the SDK core that the request layer reads and writes: SdkManager's own public
 * members, declared here so that the request layer does not depend on the whole of SdkManager.
 * SdkManager extends it, and the instance last created is the one served by get().
 */
public abstract class SdkHost {
    private static volatile SdkHost current;

    protected SdkHost() {
        current = this;
    }

    /** The SDK core, or null before it is created. */
    public static SdkHost get() {
        return current;
    }

    public abstract String getSdkVersion();

    public abstract NdAppInfo getAppInfo();

    public abstract KeyCache getState();

    public abstract NdUserInfo getUserInfo();

    public abstract void setUserInfo(NdUserInfo info);

    public abstract String getSessionId();

    public abstract void setSessionId(String sessionId);
}
