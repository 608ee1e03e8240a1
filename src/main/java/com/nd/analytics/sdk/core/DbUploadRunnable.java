/*
 * Uploads rows from the local event table in batches, then hands over to uploadUnfinishedEvents.
 * With no network it skips the table entirely. Otherwise it sorts the rows from queryFinished by
 * event id into error rows, log rows and the rest. Each group is cut into sublists of at most 20
 * and sent as a BatchErrorTask, BatchLogTask or BatchEventTask. If that task's category is
 * forbidden, the batch is persisted instead. Both paths end by calling uploadUnfinishedEvents with
 * the stored last_time, or 0 if none is stored.
 */
package com.nd.analytics.sdk.core;

import android.content.Context;

import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.request.BatchErrorTask;
import com.nd.analytics.request.BatchEventTask;
import com.nd.analytics.request.BatchLogTask;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.common.utils.LogUtil;
import com.nd.common.utils.SPSecuredUtils;
import com.nd.common.utils.device.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

class DbUploadRunnable implements Runnable {

    final AnalyticsManager analytics;
    final Context context;

    DbUploadRunnable(AnalyticsManager analytics, Context context) {
        this.analytics = analytics;
        this.context = context;
    }

    @Override
    public void run() {
        if (!NetworkUtils.isNetworkAvailable(context)) { // 无网络时暂不上报数据表中的事件
            LogUtil.info(context, "NdAnalytics", "无网络，uploadDbEvent暂不上报");
            long lastTime = SPSecuredUtils.getLong(context, "nd_analytics_shared",
                    "last_time", 0, true);
            analytics.uploadUnfinishedEvents(context, lastTime);
            return;
        }

        List<BaseSingleEntity> list = CipherDataHelper.getInstance(context).queryFinished();

        if (list == null || list.isEmpty()) {
            LogUtil.debug(context, "NdAnalytics", "table_analytics查询sql无数据，不做上报");
        } else {
            int resultSize = list.size();
            LogUtil.debug(context, "NdAnalytics", "getEvents->result count=" + list.size());

            List<BaseSingleEntity> errors = new ArrayList<BaseSingleEntity>();
            List<BaseSingleEntity> logs = new ArrayList<BaseSingleEntity>();

            //取出错误日志数据,取出打点日志数据
            for (int i = 0; i < resultSize; i++) {
                BaseSingleEntity entity = list.get(i);
                if ("error".equals(entity.getEventId())) {
                    errors.add(entity);
                } else if ("log_event".equals(entity.getEventId())) {
                    logs.add(entity);
                }
            }

            // 错误日志上传，每批最多20条
            if (errors.size() > 0) {
                // Removing the error rows from list keeps them out of the generic batches at the
                // end; removeAll matches entities with equals.
                list.removeAll(errors);
                int errorCount = errors.size();
                int batchNum = 0;
                // For example, with 45 errors the batches cover 0 to 20, 20 to 40 and 40 to 45. At
                // batchNum 3 the test 45 > 60 fails and the loop stops.
                while (errorCount > 20 * batchNum) {
                    List<BaseSingleEntity> batch = errors.subList(20
                            * batchNum, Math.min(20 * (batchNum + 1),
                            errorCount));
                    BatchErrorTask batchErrorTask = new BatchErrorTask(context, batch);
                    // The forbidden check is made per batch, on the category the task reports, so
                    // a forbidden category sends its rows to persist rather than upload.
                    if(!AnalyticsCore.isForbidden(batchErrorTask.getCategory())) {
                        batchErrorTask.upload(false);
                    } else {
                        batchErrorTask.persist();
                    }
                    batchNum++;
                }
            }

            // log打点上传，每批最多20条
            if (logs.size() > 0) {
                list.removeAll(logs);
                int logCount = logs.size();
                int batchNum = 0;
                while (logCount > 20 * batchNum) {
                    List<BaseSingleEntity> batch = logs.subList(20
                            * batchNum, Math.min(20 * (batchNum + 1),
                            logCount));
                    BatchLogTask batchLogTask = new BatchLogTask(context, batch);
                    if(!AnalyticsCore.isForbidden(batchLogTask.getCategory())) {
                        batchLogTask.upload(false);
                    } else {
                        batchLogTask.persist();
                    }
                    batchNum++;
                }
            }

            // 其余事件上传，每批最多20条
            int size = list.size();
            int batchNum = 0;
            // Whatever is left after both removeAll calls, including rows with any other event id,
            // goes out as generic event batches. If list is now empty, this loop body never runs.
            while (size > 20 * batchNum) {
                List<BaseSingleEntity> batch = list.subList(20 * batchNum,
                        Math.min(20 * (batchNum + 1), size));
                BatchEventTask batchEventTask = new BatchEventTask(context, batch);
                if(!AnalyticsCore.isForbidden(batchEventTask.getCategory())) {
                    batchEventTask.upload(false);
                } else {
                    batchEventTask.persist();
                }
                batchNum++;
            }
        }
        // Reached both after an upload pass and when the table query returned nothing.
        long lastTime = SPSecuredUtils.getLong(context, "nd_analytics_shared",
                "last_time", 0, true);
        analytics.uploadUnfinishedEvents(context, lastTime);
    }

}
