package com.nd.overseas.third.login.entity;

/**
 * Third-party login platforms. The code is the platform's third type on the account server; NONE
 * (code 0) stands for no third-party platform, as for a guest.
 */
public enum Platform {
    NONE(0, "Guest"),
    FACEBOOK(1, "Facebook"),
    GOOGLE(2, "Google"),
    LINE(3, "LINE"),
    WE_CHAT(4, "WeChat"),
    INSTAGRAM(5, "Instagram"),
    VTC(6, "VTC"),
    GOOGLE_GAME(7, "Google Play Games"),
    VK(8, "VK");

    private final int code;
    private final String name;

    Platform(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the platform with this code, or null if no platform has it.
     */
    public static Platform getPlatform(int code) {
        for (Platform platform : values()) {
            if (platform.code == code) {
                return platform;
            }
        }
        return null;
    }
}
