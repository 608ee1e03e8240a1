/*
 * Reports a single captured throwable to the error endpoint, keeping its stack in a file next to
 * the stored record. The constructor fills the ExceptionEntity with the throwable, error type, log
 * level, page id and SDK version. Before the base inserts the record, store writes the stack file.
 * That file is deleted after a SUCCESS reply or a -8 rejection.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.sdk.core.AnalyticsCore;
import net.jalvovia.core.upload.request.RequestData;

/**
 * Description：错误上报任务
 */
public class ErrorTask extends UploadTask<ExceptionEntity> {

    /**
     * The session id passed to the base is always empty; only extra comes from the caller.
     */
    public ErrorTask(Context context, Throwable throwable, int errorType, int logLevel, String externalSdkVersion, String pageId, String extra) {
        super(context, "", extra);
        entity.attachContext(context);
        entity.setThrowable(throwable);
        entity.setErrorType(errorType);
        entity.setPageId(pageId);
        entity.setExternalSdkVersion(externalSdkVersion);
        entity.setLogLevel(logLevel);
    }

    @Override
    public void onSuccess(String status, String message) {
        // The base call persists for any status. The stack file is deleted only on "SUCCESS".
        super.onSuccess(status, message);
        if ("SUCCESS".equals(status)) {
            entity.deleteFile();
        }
    }

    /**
     * Unlike the batch tasks, there is no empty check here, so a request is always built.
     */
    @Override
    protected RequestData createRequest() {
        RequestData request = new ErrorRequest();
        request.setCallback(this);
        return request;
    }

    @Override
    protected String getEventType() {
        return "error";
    }

    @Override
    public String getCategory() {
        return "error";
    }

    @Override
    protected String getBatchKey() {
        return "error";
    }

    /**
     * The body comes from the outer task's buildBody, with the entity under the "error" key.
     */
    class ErrorRequest extends RequestData {

        @Override
        public byte[] getBody() {
            return buildBody().getBytes();
        }

        @Override
        public String getUrl() {
            return AnalyticsCore.getBaseUrl() + "error";
        }
    }

    @Override
    public void store() {
        entity.writeToFile();
        super.store();
    }


    @Override
    public void onError(int type, Exception error) {
        // On -8 the base has already set the forbid flag and persisted; the stack file is deleted on
        // top of that.
        super.onError(type, error);
        // -8：服务端禁止上报
        if (type == -8) {
            ConstantParam.forbidMap.put(getCategory(), true);
            entity.deleteFile();
        }
    }
}
