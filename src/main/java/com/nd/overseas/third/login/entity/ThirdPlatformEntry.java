package com.nd.overseas.third.login.entity;

import com.nd.overseas.sdk.ExtendLoginCallback;

/**
 * One row of a platform list: a third-party platform (null for the guest row), or a platform the
 * game adds, which carries its own login callback.
 */
public class ThirdPlatformEntry {
    private Platform platform;
    private int platformId;
    private String name;
    private int iconRes;
    private String openId;
    private boolean top;
    private ExtendLoginCallback loginCallback;

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    /**
     * The game's id of a platform it adds.
     */
    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * The account id on the platform, when the server knows one.
     */
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /**
     * Whether the entry is placed at the top of the login list.
     */
    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    /**
     * The login of a platform the game adds; null for every other entry.
     */
    public ExtendLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLoginCallback(ExtendLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
}
