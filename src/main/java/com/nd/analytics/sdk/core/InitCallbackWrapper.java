/*
 * Passes upload results on to the wrapped listener. On error it first clears the manager's
 * networkAvailable flag, so the flag is already false when the listener reacts. The listener must
 * be non-null, since both callbacks call it directly.
 */
package com.nd.analytics.sdk.core;

import net.jalvovia.core.upload.request.UploadCallback;

class InitCallbackWrapper implements UploadCallback {

    final AnalyticsManager analytics;
    final UploadCallback listener;

    InitCallbackWrapper(AnalyticsManager analytics, UploadCallback listener) {
        super();
        this.analytics = analytics;
        this.listener = listener;
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        listener.onSuccess(state, stateMsg);
    }

    @Override
    public void onError(int errorCode, Exception e) {
        analytics.networkAvailable = false;
        listener.onError(errorCode, e);
    }

}
