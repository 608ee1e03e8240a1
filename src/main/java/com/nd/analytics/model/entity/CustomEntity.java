package com.nd.analytics.model.entity;

import java.util.Map;

/**
 * Payload of custom ("advanced_event"), standard and log events. The event code is the event's
 * target: the tasks set it as custom event id or user id, storage as target.
 */
public class CustomEntity extends TargetEntity {
    private String eventName;

    public void setCustomEventId(String customEventId) {
        this.target = customEventId;
    }

    public void setUserId(String userId) {
        this.target = userId;
    }

    public String getEventCode() {
        return target;
    }

    /**
     * The attributes of a custom event are its name.
     */
    public void setAttributes(String attributes) {
        this.eventName = attributes;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    @Override
    protected void fillParams(Map<String, Object> params) {
        super.fillParams(params);
        params.put("eventName", eventName);
    }
}
