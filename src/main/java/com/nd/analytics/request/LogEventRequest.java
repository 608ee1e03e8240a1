/*
 * Queues a custom log event. The constructor puts user, event name and category on the
 * CustomEntity, and the class reports log as both its category and its batch key. It is the only
 * request class here that builds its own request: the body bytes come from the task's buildBody,
 * and the URL is the core base URL plus log.
 */
package com.nd.analytics.request;

import android.content.Context;

import net.jalvovia.core.upload.request.RequestData;

import com.nd.analytics.constant.EventType;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.sdk.core.AnalyticsCore;

public class LogEventRequest extends UploadTask<CustomEntity> {
    public LogEventRequest(Context context, String userId, String eventName, String externalSdkSessionId, String extra, String category) {
        super(context, externalSdkSessionId, extra);
        entity.setUserId(userId);
        entity.setEventName(eventName);
        entity.setCategory(category);
    }


    @Override
    protected RequestData createRequest() {
        RequestData request = new LogEventBody();
        // The task registers itself as callback, so it receives this request's result.
        request.setCallback(this);
        return request;
    }

    @Override
    protected String getEventType() {
        return EventType.LOG_EVENT;
    }

    @Override
    public String getCategory() {
        return "log";
    }


    @Override
    protected String getBatchKey() {
        return "log";
    }

    class LogEventBody extends RequestData {
        @Override
        public byte[] getBody() {
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            return LogEventRequest.this.buildBody().getBytes();
        }

        @Override
        public String getUrl() {
            return AnalyticsCore.getBaseUrl() + "log";
        }
    }
}
