/*
 * Holds a string key with an analytics entity; the constructor sets both, and getters read them
 * back.
 */
package com.nd.analytics.storage;

import com.nd.analytics.model.entity.AnalyticsEntity;

public class EventRecord {

    private String key;
    private AnalyticsEntity entity;

    public EventRecord(String key, AnalyticsEntity entity) {
        this.key = key;
        this.entity = entity;
    }

    public AnalyticsEntity getEntity() {
        return entity;
    }

    public String getKey() {
        return key;
    }
}
