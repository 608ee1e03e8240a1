package com.nd.overseas.sdk;

/**
 * Told when the server no longer accepts the session of the logged-in account.
 */
public interface OnSessionInvalidListener {
    void onSessionInvalid();
}
