/*
 * Reports one custom event. The constructor sets the event id, attributes and page id on a
 * CustomEntity with event type advanced_event. The inherited BodyRequest then posts it to the
 * event endpoint under the "event" key.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.model.entity.CustomEntity;

/**
 * Description：自定义事件上报任务
 */
public class CustomEventTask extends UploadTask<CustomEntity> {


    public CustomEventTask(Context context, String eventId, String attr, String externalSdkSessionId, String extra, String pageId) {
        super(context, externalSdkSessionId, extra);
        entity.setCustomEventId(eventId);
        entity.setAttributes(attr);
        entity.setPageId(pageId);
    }

    @Override
    protected String getEventType() {
        return "advanced_event";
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
