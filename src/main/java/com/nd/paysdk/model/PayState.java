package com.nd.paysdk.model;

/**
 * 支付结果状态, reported through NdPayCallBack.onComplete. Success: Google Play took the
 * payment (reported before the notify server has checked it); Paying: pending or being
 * processed; Cancel: the user backed out; Fail: an error; Unpay: not paid.
 */
public enum PayState {
    Success,
    Fail,
    Cancel,
    Paying,
    Unpay
}
