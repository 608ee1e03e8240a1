/*
 * Second step of init, after device identifiers are ready. It applies the caller's config (null
 * becomes a default AnalyConfig) to the shared ConstantParam values. It initialises
 * AnalyticsManager only when appId, appKey and channel are all non-empty; otherwise it logs an
 * error.
 */
package com.nd.analytics.sdk.core;

import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.common.utils.LogUtil;

class ConfigInitTask implements Runnable {

    final DeviceInitCallback callback;

    ConfigInitTask(DeviceInitCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        //配置参数
        AnalyConfig validConfig = AnalyticsCore.applyConfig(callback.initTask.config);

        if (AnalyticsCore.isConfigValid()) {
            //初始化统计
            AnalyticsManager.getInstance().init(callback.initTask.context, validConfig);
        } else {
            LogUtil.error(callback.initTask.context, "NdAnalytics", "未配置统计参数，统计初始化失败");
        }
    }

}
