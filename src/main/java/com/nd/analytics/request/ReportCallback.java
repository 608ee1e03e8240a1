package com.nd.analytics.request;

import com.nd.analytics.storage.ErrorListener;

/**
 * Bridges storage errors back to the owning upload task.
 */
class ReportCallback implements ErrorListener {

    final UploadTask task;

    ReportCallback(UploadTask task) {
        this.task = task;
    }

    /**
     * Any storage result triggers a forced upload; errorCode and errorMessage are ignored.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
        task.retry();
    }
}
