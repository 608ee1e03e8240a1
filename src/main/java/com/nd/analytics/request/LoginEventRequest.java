/*
 * Queues a login event. The constructor puts the user id and category on the LoginEntity. The
 * event type is login_user, and the category and batch key are both event, as in the purchase,
 * register, page view and standard requests.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.EventType;
import com.nd.analytics.model.entity.LoginEntity;

public class LoginEventRequest extends UploadTask<LoginEntity> {
    public LoginEventRequest(Context context, String userId, String category, String externalSdkSessionId, String extra) {
        super(context, externalSdkSessionId, extra);
        entity.setUserId(userId);
        entity.setCategory(category);
    }

    @Override
    protected String getEventType() {
        return EventType.LOGIN_EVENT;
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
