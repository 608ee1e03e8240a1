package com.nd.analytics.sdk.config;

/**
 * When stored events are uploaded: DEFAULT sends an event at once when the caller asks for it,
 * IMMEDIATELY always, INTERVAL never; these three also upload the database every
 * getTimeInterval() seconds. RESUME uploads the database when an Activity resumes.
 */
public enum PostPolicy {
    DEFAULT,
    RESUME,
    IMMEDIATELY,
    INTERVAL;

    /**
     * Seconds between two database uploads.
     */
    public int getTimeInterval() {
        return 30;
    }
}
