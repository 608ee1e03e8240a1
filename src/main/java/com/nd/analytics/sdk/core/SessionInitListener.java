/*
 * Callback for a session re-init request. On success it logs and then uploads stored events
 * through uploadDbEvents. On failure it only logs the code and exception at debug level, so the
 * stored events wait for a later upload pass.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.common.utils.LogUtil;

import net.jalvovia.core.upload.request.UploadCallback;

class SessionInitListener implements UploadCallback {

    final AnalyticsManager analytics;
    final Context context;

    SessionInitListener(AnalyticsManager analytics, Context context) {
        super();
        this.analytics = analytics;
        this.context = context;
    }

    @Override
    public void onSuccess(String state, String stateMsg) {
        LogUtil.debug(context, "NdAnalytics", "reinit session success");
        analytics.uploadDbEvents(context);
    }

    @Override
    public void onError(int errorCode, Exception e) {
        LogUtil.debug(context, "NdAnalytics", "init session failed::errorCoded=" + errorCode + ";Exception=" + e);
    }

}
