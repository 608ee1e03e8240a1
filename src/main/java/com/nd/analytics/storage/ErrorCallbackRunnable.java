/*
 * Carries an error code and message from EntityQueryTask. When run on the UI thread, it passes
 * them to the task's callback and skips a null callback.
 */
package com.nd.analytics.storage;

/**
 * 错误回调
 */
class ErrorCallbackRunnable implements Runnable {

    final EntityQueryTask owner;
    final int errorCode;
    final String errorMessage;

    ErrorCallbackRunnable(EntityQueryTask task, int errorCode, String errorMessage) {
        this.owner = task;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onError(errorCode, errorMessage);
        }
    }
}
