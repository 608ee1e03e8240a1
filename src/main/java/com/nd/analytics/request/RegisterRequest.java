/*
 * Queues a user registration event. The constructor puts the registration type, user id and
 * category on the RegisterEntity. The event type is reg_user, and the category and batch key are
 * both event.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.EventType;
import com.nd.analytics.model.entity.RegisterEntity;

public class RegisterRequest extends UploadTask<RegisterEntity> {
    public RegisterRequest(Context context, String regType, String userId, String category, String externalSdkSessionId, String extra) {
        super(context, externalSdkSessionId, extra);
        entity.setRegType(regType);
        entity.setUserId(userId);
        entity.setCategory(category);
    }

    @Override
    protected String getEventType() {
        return EventType.REGISTER_EVENT;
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
