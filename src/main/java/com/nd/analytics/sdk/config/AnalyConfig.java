package com.nd.analytics.sdk.config;

/**
 * Settings given to NdAnalytics.init. Empty app id, key, channel, ad channel and device type keep
 * the manifest meta-data values. env 0 is the inland service, 1 overseas, 2 the debug sandbox.
 */
public class AnalyConfig {
    private int env;
    private String appId;
    private String appKey;
    private String channel;
    private String adChannel;
    private String deviceType;
    private String externalSdkVersion;
    private String externalSdkSessionId;
    private String extra;
    private PostPolicy policy = PostPolicy.DEFAULT;

    public int getEnv() {
        return env;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getAdChannel() {
        return adChannel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getExternalSdkVersion() {
        return externalSdkVersion;
    }

    public void setExternalSdkVersion(String externalSdkVersion) {
        this.externalSdkVersion = externalSdkVersion;
    }

    public String getExternalSdkSessionId() {
        return externalSdkSessionId;
    }

    public PostPolicy getPolicy() {
        return policy;
    }

    public void setPolicy(PostPolicy policy) {
        this.policy = policy;
    }

    public String getExtra() {
        return extra;
    }
}
