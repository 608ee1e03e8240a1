/*
 * Moves cached normal events into CipherDataHelper and then schedules an upload.
 */
package com.nd.analytics.storage;

import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 普通事件全量刷新回调
 * <p/>
 * 父类名：CipherDataHelper
 */
class FlushCallback implements AnalyticsDatabase.ResultCallback<List<BaseSingleEntity>> {

    final CipherDataHelper helper;

    FlushCallback(CipherDataHelper dataHelper) {
        this.helper = dataHelper;
    }

    @Override
    public void onSuccess(List<BaseSingleEntity> cachedEvents) {
        // Null or empty input skips the insert. Otherwise the entities are copied into a list
        // typed as AnalyticsEntity before insertRecords.
        if (cachedEvents != null && !cachedEvents.isEmpty()) {
            List<AnalyticsEntity> list = new ArrayList<AnalyticsEntity>();
            for (BaseSingleEntity entity : cachedEvents) {
                list.add(entity);
            }
            helper.insertRecords(list);
        }

        helper.scheduleUpload();
    }

    /**
     * Errors, including code 2 for an empty table, still schedule the upload.
     */
    @Override
    public void onError(int code, String errorMessage) {
        helper.scheduleUpload();
    }
}
