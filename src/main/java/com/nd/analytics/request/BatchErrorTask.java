/*
 * Uploads a batch of stored error records in one encrypted request to the batchError endpoint and
 * removes them once the server confirms. The constructor attaches the given list to the batch
 * entity. On upload, createRequest returns null for an empty batch, so nothing is sent; otherwise
 * the base buildBody puts the batch under the "errors" key. The server reply arrives in onSuccess
 * or onError, which either call persist to delete the rows and each exception's stack file, or
 * leave them stored for a later attempt.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.common.utils.LogUtil;
import net.jalvovia.core.upload.request.RequestData;

import java.util.List;

/**
 * Description：异常事件批量上传任务
 * <ul>
 * <li>数据存储</li>
 * <li>数据发送：onSuccess成功，onError错误，beforeSend发送之前，onPersisted完成之后</li>
 * <li>扩展通过数据构建器和数据模型实现</li>
 * </ul>
 */
public class BatchErrorTask extends UploadTask<BatchEntity> {


    /**
     * An empty session id and a null extra go to the base; the batch gets its content only from
     * attachEntities.
     */
    public BatchErrorTask(Context context, List<BaseSingleEntity> entities) {
        super(context, "", null);
        entity.attachEntities(context, entities);
    }


    @Override
    public void onSuccess(String status, String message) {
        // Only the exact status "SUCCESS" deletes the batch; any other status, null included, logs
        // each record's JSON and keeps the rows.
        if ("SUCCESS".equals(status)) {
            LogUtil.info(context, "NdAnalytics", "异常事件批量上传成功");
            persist();
        } else {
            LogUtil.error(context, "NdAnalytics", "异常事件批量上传失败1：" + message);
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
        return "error";
    }

    @Override
    protected String getBatchKey() {
        return "errors";
    }


    @Override
    protected RequestData createRequest() {
        if (entity.isEmpty()) {
            return null;
        }
        RequestData request = new BatchErrorRequest();
        request.setCallback(this);
        return request;
    }

    @Override
    public void persist() {
        List<BaseSingleEntity> entities = entity.getEntities();
        // Records are deleted first; then each ExceptionEntity's stack file.
        CipherDataHelper.getInstance(context).deleteFinished(entities);
        for (BaseSingleEntity entity : entities) {
            if (entity instanceof ExceptionEntity) {
                ((ExceptionEntity) entity).deleteFile();
            }
        }
    }


    @Override
    public void onError(int type, Exception error) {
        // Codes -1, -2, -3 and -6 only log, so the rows stay stored. Code -8 marks the "error"
        // category forbidden, the same key ErrorTask uses, and deletes the batch.
        switch (type) {
            case -1:
            case -2:
            case -6:
            case -3:
                LogUtil.error(context, "NdAnalytics", "异常事件批量上传失败：" + "网络异常或服务器内部错误，重新存储");
                break;
            case -8:
                LogUtil.error(context, "NdAnalytics", "异常事件批量上传失败：" + "服务端禁止上报，删除数据");
                ConstantParam.forbidMap.put(getCategory(), true);
                persist();
                break;
            default:
                LogUtil.error(context, "NdAnalytics", "异常事件批量上传异常1：" + error.getMessage());
                break;
        }
    }


    private class BatchErrorRequest extends RequestData {

        @Override
        public byte[] getBody() {
            return buildBody().getBytes();
        }

        @Override
        public String getUrl() {
            return AnalyticsCore.getBaseUrl() + "batchError";
        }
    }
}
