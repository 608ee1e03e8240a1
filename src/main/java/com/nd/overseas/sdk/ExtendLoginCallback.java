package com.nd.overseas.sdk;

/**
 * Login of a platform the game adds to the third-party login list; called when the user picks it.
 */
public interface ExtendLoginCallback {
    void onFinish();
}
