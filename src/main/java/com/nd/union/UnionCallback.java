package com.nd.union;

/**
 * Result of a union SDK call: a code (0 = success) and data, with an optional message the SDK
 * attaches before calling back.
 */
public abstract class UnionCallback<T> {
    private String message;

    public abstract void callback(int code, T data);

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
