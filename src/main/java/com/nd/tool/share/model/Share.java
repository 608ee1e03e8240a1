package com.nd.tool.share.model;

/**
 * Share platforms. Each carries the integer code the game uses for it.
 */
public enum Share {
    FACEBOOK(1);

    private final int code;

    Share(int code) {
        this.code = code;
    }

    /**
     * Returns the platform with the game's code, or null if no platform has it.
     */
    public static Share getShare(int code) {
        for (Share share : values()) {
            if (share.code == code) {
                return share;
            }
        }
        return null;
    }
}
