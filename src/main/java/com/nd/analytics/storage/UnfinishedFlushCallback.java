package com.nd.analytics.storage;

import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 未完成事件全量刷新回调
 * <p/>
 * 父类名：CipherDataHelper
 */
class UnfinishedFlushCallback implements AnalyticsDatabase.ResultCallback<List<BaseSingleEntity>> {

    /**
     * The helper receives the rows read from the unfinished table.
     */
    final CipherDataHelper helper;

    UnfinishedFlushCallback(CipherDataHelper dataHelper) {
        this.helper = dataHelper;
    }

    @Override
    public void onSuccess(List<BaseSingleEntity> cachedEvents) {
        if (cachedEvents != null && !cachedEvents.isEmpty()) {
            List<AnalyticsEntity> list = new ArrayList<AnalyticsEntity>();
            for (BaseSingleEntity entity : cachedEvents) {
                list.add(entity);
            }
            // These rows go to the helper's unfinished store, not to its normal records.
            helper.insertUnfinished(list);
        }

        //读取完毕就删除老数据库
        // The database file is deleted whether the read found rows or came back empty, so
        // unfinished rows are handed over at most once.
        AnalyticsDatabase.getInstance(helper.context).deleteDatabase();
    }

    @Override
    public void onError(int code, String errorMessage) {
        //读取完毕就删除老数据库
        // The file is deleted on error too, so a failed read does not leave it behind.
        AnalyticsDatabase.getInstance(helper.context).deleteDatabase();
    }
}
