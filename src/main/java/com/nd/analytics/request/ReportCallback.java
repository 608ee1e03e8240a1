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
     * Any storage error triggers a forced re-upload; dbPos and errorType are ignored.
     */
    @Override
    public void onError(int dbPos, String errorType) {
        task.retry();
    }
}
