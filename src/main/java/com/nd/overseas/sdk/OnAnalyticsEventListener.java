package com.nd.overseas.sdk;

public interface OnAnalyticsEventListener {
    /**
     * content is the event as a JSON object string.
     */
    void onAnalyticsEvent(String eventType, String content);
}
