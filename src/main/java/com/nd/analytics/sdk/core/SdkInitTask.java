/*
 * First step of init, posted by AnalyticsCore.init with ThreadUtils.runOnSubThread. It starts
 * DeviceHelper with a DeviceInitCallback holding this task; the later ConfigInitTask reads this
 * task's context and config.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.common.utils.device.DeviceHelper;

final class SdkInitTask implements Runnable {

    final Context context;
    final AnalyConfig config;

    SdkInitTask(Context context, AnalyConfig config) {
        super();
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        // 初始化 device ID等相关信息
        DeviceHelper.getInstance().init(context, new DeviceInitCallback(this));
    }

}
