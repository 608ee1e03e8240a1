package com.nd.overseas.third.login;

/**
 * Outcome of a third-party login. onSuccess gets the platform's account as a JSON string (with at
 * least "appId" and "openId"); onError gets a negative code, the platform's own code if any, and
 * a message.
 */
public interface ThirdLoginCallback {
    void onSuccess(String json);

    void onCancel();

    void onError(int code, String detailCode, String message);
}
