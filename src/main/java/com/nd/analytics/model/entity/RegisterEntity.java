package com.nd.analytics.model.entity;

import java.util.Map;

/**
 * Payload of "reg_user": the user id is the target and the way of registration its source.
 */
public class RegisterEntity extends TargetEntity {
    private String source;

    public void setUserId(String userId) {
        this.target = userId;
    }

    public void setRegType(String regType) {
        this.source = regType;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    protected void fillParams(Map<String, Object> params) {
        super.fillParams(params);
        params.put("source", source);
    }
}
