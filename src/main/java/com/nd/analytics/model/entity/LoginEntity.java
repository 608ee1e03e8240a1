package com.nd.analytics.model.entity;

import java.util.Map;

/**
 * Payload of "login_user": the user id is the target.
 */
public class LoginEntity extends BaseSingleEntity {
    private String target;

    public void setUserId(String userId) {
        this.target = userId;
    }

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
