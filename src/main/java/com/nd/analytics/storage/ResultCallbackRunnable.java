/*
 * Hands the list built by EntityQueryTask to the task callback's onSuccess when run on the UI
 * thread. A null callback is skipped.
 */
package com.nd.analytics.storage;

import java.util.List;

/**
 * 结果回调
 */
class ResultCallbackRunnable implements Runnable {

    final EntityQueryTask owner;
    final List entities;

    ResultCallbackRunnable(EntityQueryTask task, List list) {
        this.owner = task;
        this.entities = list;
    }

    @Override
    public void run() {
        if (owner.callback != null) {
            owner.callback.onSuccess(entities);
        }
    }
}
