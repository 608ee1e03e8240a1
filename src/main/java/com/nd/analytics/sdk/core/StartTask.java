/*
 * Posted by AnalyticsCore.startSdk with ThreadUtils.runOnSubThread, so the cipher library loading
 * in CipherDataHelper.loadSqlCipherLibs runs off the caller's thread.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.storage.CipherDataHelper;

final class StartTask implements Runnable {

    final Context context;

    StartTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void run() {
        // sql加载
        CipherDataHelper.getInstance(context).loadSqlCipherLibs();
    }

}
