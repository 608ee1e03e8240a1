package com.nd.overseas.sdk;

/**
 * Result of an SDK call: a status code (0 = success) and data, with an optional message the SDK
 * attaches before calling back.
 */
public abstract class NdCallbackListener<T> {
    private String result;

    public abstract void callback(int statusCode, T data);

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
