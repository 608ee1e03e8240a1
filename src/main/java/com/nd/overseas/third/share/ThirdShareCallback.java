package com.nd.overseas.third.share;

/**
 * Outcome of a share. onTerminate means the user came back without a result.
 */
public interface ThirdShareCallback {
    void onSuccess();

    void onCancel();

    void onError(int errorCode, String detailCode, String errMsg);

    void onTerminate();
}
