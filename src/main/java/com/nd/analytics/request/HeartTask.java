/*
 * Sends a heartbeat without storing it. Send skips the base store and insert and calls retry,
 * which forces an upload to the heart endpoint. A successful reply only logs, since no row exists
 * to delete. A -8 reply marks the heart category forbidden before logging.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.HeartEntity;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.common.utils.LogUtil;
import net.jalvovia.core.upload.request.RequestData;

/**
 * Description：心跳上报任务
 */
public class HeartTask extends UploadTask<HeartEntity> {

    public HeartTask(Context context) {
        super(context, "", "");
    }

    @Override
    public void onSuccess(String status, String message) {
        LogUtil.info(context, "NdAnalytics", "心跳上报成功");
    }

    @Override
    protected RequestData createRequest() {
        RequestData request = new HeartRequest();
        request.setCallback(this);
        return request;
    }

    @Override
    protected String getEventType() {
        return null;
    }

    @Override
    public String getCategory() {
        return "heart";
    }

    @Override
    public void store() {
        //不需要存储数据
    }

    /**
     * Forced, because retry passes true to upload.
     */
    @Override
    public void send() {
        retry();
    }

    @Override
    protected String getBatchKey() {
        return "heart";
    }

    /**
     * Persist is never called here, so a rejected heartbeat leaves nothing behind; every code, -8
     * included, ends in the same log line.
     */
    @Override
    public void onError(int type, Exception error) {
        if (-8 == type) {
            ConstantParam.forbidMap.put(getCategory(), true);
            LogUtil.info(context, "NdAnalytics", "心跳事件禁止上报");
        }
        LogUtil.info(context, "NdAnalytics", "event:" + getEventType() + "::errorCode=" + type + ";Exception=" + error);
    }

    class HeartRequest extends RequestData {

        @Override
        public byte[] getBody() {
            return buildBody().getBytes();
        }

        @Override
        public String getUrl() {
            return AnalyticsCore.getBaseUrl() + "heart";
        }
    }
}
