package com.nd.analytics.model.entity;

/**
 * Payload of "login_user": the user id is the target.
 */
public class LoginEntity extends TargetEntity {
    public void setUserId(String userId) {
        this.target = userId;
    }
}
