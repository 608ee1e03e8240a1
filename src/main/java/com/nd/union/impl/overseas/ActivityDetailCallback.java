/*
 * Delivers an activity-detail lookup's outcome: the detail text on success, or an error code and
 * message.
 */
package com.nd.union.impl.overseas;

/**
 * 活动详情请求的结果回调
 */
public interface ActivityDetailCallback {

    void onSuccess(String activityDetail);

    void onError(int errorCode, String errorMessage);
}
