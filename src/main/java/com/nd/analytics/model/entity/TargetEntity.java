package com.nd.analytics.model.entity;

import java.util.Map;

/**
 * A single event whose stored target (event code, page, user or purchase id) is sent with its
 * time.
 */
public abstract class TargetEntity extends BaseSingleEntity {
    protected String target;

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTarget() {
        return target;
    }

    @Override
    protected void fillParams(Map<String, Object> params) {
        params.put("eventTime", getEventTime());
        params.put("target", target);
    }
}
