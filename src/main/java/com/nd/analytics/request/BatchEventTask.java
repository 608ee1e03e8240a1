/*
 * Uploads stored event records as one batch to the batchEvent endpoint; the nested
 * PageViewBatchTask first closes open page views. The list passed to the constructor becomes the
 * batch. On an empty batch, createRequest and store both do nothing, so there is neither a request
 * nor a database insert. Server replies go to onSuccess and onError, which either delete the rows
 * through persist or leave them for a later send. PageViewBatchTask pushes each page_view entity's
 * end time up to its cutoff in beforeSend, and its rows are removed through a different delete
 * call.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.common.utils.LogUtil;
import net.jalvovia.core.upload.request.RequestData;

import java.util.List;

/**
 * Description：Event批量上传任务
 * <ul>
 * <li>数据存储</li>
 * <li>数据发送：onSuccess成功，onError错误，beforeSend发送之前，onPersisted完成之后</li>
 * <li>扩展通过数据构建器和数据模型实现</li>
 * </ul>
 */
public class BatchEventTask extends UploadTask<BatchEntity> {


    public BatchEventTask(Context context, List<BaseSingleEntity> entities) {
        super(context, "", null);
        entity.attachEntities(context, entities);
    }


    @Override
    public void onSuccess(String status, String message) {
        // Only the exact status "SUCCESS" deletes the batch; any other status logs each record's
        // JSON and keeps the rows.
        if ("SUCCESS".equals(status)) {
            LogUtil.info(context, "NdAnalytics", "event事件批量上传成功");
            persist();
        } else {
            LogUtil.error(context, "NdAnalytics", "event事件批量上传失败1：" + message);
            if (null != entity) {
                List<BaseSingleEntity> entries = entity.getEntities();
                for (BaseSingleEntity baseEntity : entries) {
                    LogUtil.info(context, "NdAnalytics", baseEntity.toJson().toString());
                }
            }
        }
    }

    @Override
    protected String getEventType() {
        return null;
    }

    @Override
    public String getCategory() {
        return "event";
    }

    @Override
    protected String getBatchKey() {
        return "events";
    }


    @Override
    protected RequestData createRequest() {
        if (entity.isEmpty()) {
            return null;
        }
        RequestData request = new BatchEventRequest();
        request.setCallback(this);
        return request;
    }

    @Override
    public void persist() {
        List<BaseSingleEntity> entities = entity.getEntities();
        // Page-view batches are removed through deleteUnfinished, all others through
        // deleteFinished. Exception entities' stack files are deleted after the rows.
        if (this instanceof BatchEventTask.PageViewBatchTask) {
            CipherDataHelper.getInstance(context).deleteUnfinished(entities);
        } else {
            CipherDataHelper.getInstance(context).deleteFinished(entities);
        }
        for (BaseSingleEntity entity : entities) {
            if (entity instanceof ExceptionEntity) {
                ((ExceptionEntity) entity).deleteFile();
            }
        }

    }

    @Override
    public void store() {
        // An empty batch skips the base store entirely, so neither beforeSend nor insertRecord
        // runs.
        if (entity.isEmpty()) {
            return;
        }
        super.store();
    }

    @Override
    public void onError(int type, Exception error) {
        // Codes -1, -2, -3 and -6 only log and keep the rows. Code -8 forbids the "event"
        // category, the same key CustomEventTask uses, and deletes the batch.
        switch (type) {
            case -1:
            case -2:
            case -6:
            case -3:
                LogUtil.error(context, "NdAnalytics", "event事件批量上传失败：" + "网络异常或服务器内部错误，重新存储");
                break;
            case -8:
                LogUtil.error(context, "NdAnalytics", "event事件批量上传失败：" + "服务端禁止上报，删除数据");
                ConstantParam.forbidMap.put(getCategory(), true);
                persist();
                break;
            default:
                LogUtil.error(context, "NdAnalytics", "event事件批量上传异常1：" + error.getMessage());
                break;
        }
    }

    public static class PageViewBatchTask extends BatchEventTask {

        /**
         * Compared directly with each page view's end time and reduced by its event time, so it
         * must share their time units.
         */
        private long cutoff;

        public PageViewBatchTask(Context context, List<BaseSingleEntity> entities, long cutoff) {
            super(context, entities);
            this.cutoff = cutoff;
        }


        //发送前处理未结束的页面事件，随后数据写入数据库
        @Override
        protected void beforeSend() {

            // An entity changes only if its event id is page_view, it is a PageViewEntity, and the
            // cutoff is later than its end time. With event time 1000, end time 1500 and cutoff
            // 2000, the end time becomes 2000 and the duration 1000. A repeat call finds 2000 not
            // greater than 2000 and changes nothing, so running from both store and upload gives
            // the same result.
            List<BaseSingleEntity> entities = entity.getEntities();
            for (BaseSingleEntity entity : entities) {
                if ("page_view".equals(entity.getEventId())) {
                    if (entity instanceof PageViewEntity) {
                        PageViewEntity pageView = (PageViewEntity) entity;
                        if (cutoff > pageView.getEndTime()) {
                            pageView.setEndTime(cutoff);
                            pageView.setDuration(cutoff - pageView.getEventTime());
                        }
                    }
                }
            }

        }


    }

    private class BatchEventRequest extends RequestData {

        @Override
        public byte[] getBody() {
            return buildBody().getBytes();
        }

        @Override
        public String getUrl() {
            return AnalyticsCore.getBaseUrl() + "batchEvent";
        }
    }
}
