/*
 * Upload callback for the init request. On success it logs the returned state and message, then
 * starts uploading stored events through uploadDbEvents. On failure it prints the stack trace and
 * logs the error code; nothing is retried here.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.common.utils.LogUtil;

import net.jalvovia.core.upload.request.UploadCallback;

class InitListener implements UploadCallback {

    final AnalyticsManager analytics;
    final Context context;

    InitListener(AnalyticsManager analytics, Context context) {
        super();
        this.analytics = analytics;
        this.context = context;
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        LogUtil.debug(context, "NdAnalytics", "init>>onSuccess::state=" + state + ";stateMsg=" + stateMsg);
        analytics.uploadDbEvents(context);
    }

    @Override
    public void onError(int errorCode, Exception e) {
        e.printStackTrace();
        LogUtil.error(context, "NdAnalytics", "init>>onFailed::errorCode=" + errorCode + ";e=" + e);
    }

}
