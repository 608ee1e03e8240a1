/*
 * Keeps a page view's end time and duration and adds them, under endTime and duration, to the
 * eventTime and target keys that the inherited fillParams writes.
 */
package com.nd.analytics.model.entity;

import java.util.Map;

/**
 * Payload of "page_view": the page is the target, eventTime its start.
 */
public class PageViewEntity extends TargetEntity {
    private long endTime;
    private long duration;

    public void setPage(String page) {
        this.target = page;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    protected void fillParams(Map<String, Object> params) {
        // The superclass call runs first, so the map already holds eventTime and target. The two
        // longs are added after it and are 0 if never set.
        super.fillParams(params);
        params.put("endTime", endTime);
        params.put("duration", duration);
    }
}
