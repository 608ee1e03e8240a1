/*
 * Sends one heartbeat per run, then reposts itself on the manager's mainHandler after
 * ConstantParam.heart_interval, so a single post keeps it repeating. Each run builds a new
 * HeartTask. If that task's category is forbidden, it clears heartbeatRunning, removes its pending
 * posts and stops.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.request.HeartTask;
import com.nd.common.utils.LogUtil;

class HeartbeatRunnable implements Runnable {

    final AnalyticsManager analytics;
    final Context context;

    HeartbeatRunnable(AnalyticsManager analytics, Context context) {
        super();
        this.analytics = analytics;
        this.context = context;
    }

    @Override
    public void run() {
        HeartTask task = new HeartTask(context);

        if (AnalyticsCore.isForbidden(task.getCategory())) {
            LogUtil.warn(context, "NdAnalytics", "心跳上报已被禁止");
            analytics.heartbeatRunning = false;
            analytics.mainHandler.removeCallbacks(this);
            return;
        }

        analytics.dispatchEvent(context, task, true);
        analytics.mainHandler.postDelayed(this, ConstantParam.heart_interval);
    }

}
