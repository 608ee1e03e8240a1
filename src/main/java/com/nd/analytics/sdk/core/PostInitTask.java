/*
 * Runnable whose only job is to call uploadDbEvents on the manager with its context, so that
 * upload can be posted to a thread or handler.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

class PostInitTask implements Runnable {

    final AnalyticsManager analytics;
    final Context context;

    PostInitTask(AnalyticsManager analytics, Context context) {
        super();
        this.analytics = analytics;
        this.context = context;
    }

    @Override
    public void run() {
        analytics.uploadDbEvents(context);
    }

}
