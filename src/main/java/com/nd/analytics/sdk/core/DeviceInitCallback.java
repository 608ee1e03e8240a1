/*
 * Receives DeviceHelper's result and posts a ConfigInitTask to the UI thread. It ignores the three
 * identifiers; the task reads context and config through initTask.
 */
package com.nd.analytics.sdk.core;

import com.nd.paysdk.utils.ThreadUtils;
import com.nd.common.utils.device.DeviceHelper;

class DeviceInitCallback implements DeviceHelper.InitCallback {

    final SdkInitTask initTask;

    DeviceInitCallback(SdkInitTask initTask) {
        super();
        this.initTask = initTask;
    }

    @Override
    public void onInitialized(String unionDeviceId, String androidId, String oaid) {
        ThreadUtils.runOnUiThread(new ConfigInitTask(this));
    }

}
