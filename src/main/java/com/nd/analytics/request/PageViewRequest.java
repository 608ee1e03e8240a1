/*
 * Records a page view whose start is the eventTime passed in. store overrides the default storage:
 * it fixes end time and duration, then writes the entity to the unfinished table. persist later
 * deletes that same entity from that table.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.EventType;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.common.utils.TimeUtil;

import java.util.Collections;

public class PageViewRequest extends UploadTask<PageViewEntity> {
    public PageViewRequest(Context context, String page, long eventTime, String category, String externalSdkSessionId, String extra) {
        super(context, externalSdkSessionId, extra);
        entity.setPage(page);
        entity.setEventTime(eventTime);
        // Sets the common category field, the same field that setPageId writes.
        entity.setCategory(category);
    }

    @Override
    protected void beforeSend() {
        long endTime = TimeUtil.currentTime();
        // Both values must share TimeUtil units: start 1000 and now 4500 give a duration of 3500.
        long duration = endTime - entity.getEventTime();
        entity.setEndTime(endTime);
        entity.setDuration(duration);
    }

    @Override
    public void store() {
        // Runs beforeSend here so the stored row already holds end time and duration; the duration
        // therefore ends at store time.
        beforeSend();
        CipherDataHelper.getInstance(getContext()).insertUnfinished(entity);
    }

    @Override
    public void persist() {
        // The row was stored in the unfinished table, so it is deleted there by its row id.
        CipherDataHelper.getInstance(getContext()).deleteUnfinished(Collections.<BaseSingleEntity>singletonList(entity));
    }


    @Override
    protected String getEventType() {
        return EventType.PAGE_VIEW_EVENT;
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
