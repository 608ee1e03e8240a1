package com.nd.overseas.sdk;

/**
 * A third-party account bound to the logged-in account. Field names are the JSON keys (Gson):
 * thirdType is the Platform code, addTime the bind time in milliseconds, and activityReceipt a
 * JSON string with the receipt of a bind reward ("ReceiptContent"), when there is one.
 */
public class PlatformBindInfo {
    private String thirdId;
    private int thirdType;
    private String thirdNick;
    private long addTime;
    private String activityReceipt;

    public String getThirdId() {
        return thirdId;
    }

    public int getThirdType() {
        return thirdType;
    }

    public String getThirdNick() {
        return thirdNick;
    }

    public long getAddTime() {
        return addTime;
    }
}
