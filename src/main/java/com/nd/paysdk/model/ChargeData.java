/*
 * Target type for Gson parsing of the charge response envelope: an error code, a message, extra
 * info and the charge payload. Gson matches JSON keys to field names, so the payload arrives under
 * the key "data" even though the accessors call it ChargeInfo.
 */
package com.nd.paysdk.model;

/**
 * Charge data parsed from JSON.
 */
public class ChargeData {

    private ChargeInfo data;
    private int errorCode;
    private String extraInfo;
    private String msg;

    public ChargeInfo getChargeInfo() {
        return data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getMsg() {
        return msg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setChargeInfo(ChargeInfo chargeInfo) {
        this.data = chargeInfo;
    }
}
