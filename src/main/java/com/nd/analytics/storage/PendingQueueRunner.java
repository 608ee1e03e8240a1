/*
 * Empties CipherDataHelper's pending queue while holding the helper's monitor, and writes each
 * queued entity under its record key through insertOne. A batch entity is split and each of its
 * single entities is written under the same key.
 */
package com.nd.analytics.storage;

import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;

import java.util.List;

/**
 * 事件列队运行器
 */
class PendingQueueRunner implements Runnable {
    final CipherDataHelper helper;

    PendingQueueRunner(CipherDataHelper dataHelper) {
        this.helper = dataHelper;
    }

    @Override
    public void run() {
        synchronized (helper) {
            while (!helper.pendingQueue.isEmpty()) {
                EventRecord eventRecord = helper.pendingQueue.poll();
                String key = eventRecord.getKey();
                AnalyticsEntity entity = eventRecord.getEntity();
                if (entity instanceof BaseSingleEntity) {
                    helper.insertOne(key, (BaseSingleEntity) entity);
                } else if (entity instanceof BatchEntity) {
                    List<BaseSingleEntity> list = ((BatchEntity) entity).getEntities();
                    if (list != null && list.size() > 0) {
                        for (BaseSingleEntity one : list) {
                            helper.insertOne(key, one);
                        }
                    }
                }

                // The flag for the key's table is set after each record, even for a batch with no
                // entities. Keys that match neither table set no flag.
                if (AnalyticsDatabase.TABLE_ANALYTICS.equals(eventRecord.getKey())) {
                    helper.hasRecords = true;
                } else if (AnalyticsDatabase.TABLE_ANALYTICS_UNFINISH.equals(eventRecord.getKey())) {
                    helper.hasUnfinishedRecords = true;
                }
            }

            // Cleared only after the queue is empty, and still inside the lock.
            helper.flushing = false;
        }
    }
}
