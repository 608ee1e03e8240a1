/*
 * Gson model of the platform JSON, where the "login" array fills loginPlatforms and the "share"
 * array fills sharePlatforms, and a list stays null when its key is absent.
 */
package com.nd.overseas.platform.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlatformInfo {

    @SerializedName("login")
    private List<LoginPlatform> loginPlatforms;
    @SerializedName("share")
    private List<SharePlatform> sharePlatforms;

    public List<LoginPlatform> getLoginPlatforms() {
        return loginPlatforms;
    }

    public List<SharePlatform> getSharePlatforms() {
        return sharePlatforms;
    }
}
