package com.nd.common.utils;

/**
 * The SDK's clock in milliseconds: the device time corrected by the offset to the server time
 * of the last init answer.
 */
public class TimeUtil {
    private static volatile long offset;

    public static long currentTime() {
        return System.currentTimeMillis() + offset;
    }

    /**
     * A missing server time (0) leaves the offset as it is.
     */
    public static void setServerTime(long serverTime) {
        if (serverTime > 0) {
            offset = serverTime - System.currentTimeMillis();
        }
    }
}
