/*
 * Queues a standard event. It takes the same arguments and CustomEntity as LogEventRequest but
 * reports standard_event, uses event as category and batch key, and keeps UploadTask's default
 * request instead of a log-specific body.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.EventType;
import com.nd.analytics.model.entity.CustomEntity;

public class StandardEventRequest extends UploadTask<CustomEntity> {

    public StandardEventRequest(Context context, String userId, String eventName, String externalSdkSessionId, String extra, String category) {
        super(context, externalSdkSessionId, extra);
        entity.setUserId(userId);
        entity.setEventName(eventName);
        entity.setCategory(category);
    }

    @Override
    protected String getEventType() {
        return EventType.STANDARD_EVENT;
    }

    @Override
    public String getCategory() {
        return "event";
    }

    @Override
    protected String getBatchKey() {
        return "event";
    }

}
