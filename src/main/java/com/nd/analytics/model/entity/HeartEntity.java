package com.nd.analytics.model.entity;

import java.util.Map;

/**
 * Payload of a heartbeat: the base keys and the time it was made.
 */
public class HeartEntity extends BaseSingleEntity {

    @Override
    protected void fillParams(Map<String, Object> params) {
        params.put("eventTime", getEventTime());
    }
}
