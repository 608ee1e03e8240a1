/*
 * Makes the initialization call to the init endpoint and applies the server's reply to shared SDK
 * state. The caller supplies a callback through setListener, and it becomes the request's callback
 * in place of the task itself. On response, InitRequest records the server time. It copies the
 * returned session id and identity code into ConstantParam only when no session id exists yet.
 * isValid checks the response's checksum against one computed with the app key.
 */
package com.nd.analytics.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.InitEntity;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.common.utils.TimeUtil;
import com.nd.common.utils.crypto.ChecksumUtil;
import com.nd.common.utils.param.ParamUtils;
import net.jalvovia.core.upload.request.RequestData;
import net.jalvovia.core.upload.request.UploadCallback;

/**
 * Description：初始化上报任务
 */
public class InitTask extends UploadTask<InitEntity> {

    private UploadCallback listener;

    public InitTask(Context context, String deviceType, String externalSdkVersion, String externalSdkSessionId, String extra) {
        super(context, externalSdkSessionId, extra);
        entity.setDeviceType(deviceType);
        entity.setExternalSdkVersion(externalSdkVersion);
    }

    /**
     * Returns this for chaining. Call it before upload, because createRequest hands over whatever
     * listener is held at that moment.
     */
    public InitTask setListener(UploadCallback listener) {
        this.listener = listener;
        return this;
    }


    @Override
    protected RequestData createRequest() {
        RequestData request = new InitRequest();
        request.setCallback(listener);
        return request;
    }

    @Override
    protected String getEventType() {
        return null;
    }

    @Override
    public String getCategory() {
        return "init";
    }

    @Override
    protected String getBatchKey() {
        return "event";
    }

    class InitRequest extends RequestData {
        private String sessionId;
        private String identityCode;
        private String checksum;
        private long serverTime;

        /**
         * Builds a query string from the response map, passing "checksum" to the builder, appends
         * the app key, hashes the result and compares it with the checksum field. That field is
         * filled by onResponse, so until onResponse has run it is null and the result is false.
         */
        @Override
        public boolean isValid() {
            if (null == response) {
                return false;
            }
            String signature = ParamUtils.toQueryString(response.toMap(), false, "checksum") + ConstantParam.app_key;
            signature = ChecksumUtil.checksum(signature);
            return signature.equals(checksum);
        }

        @Override
        public byte[] getBody() {
            return buildBody().getBytes();
        }

        @Override
        public String getUrl() {
            return AnalyticsCore.getBaseUrl() + "init";
        }

        @Override
        public void onResponse() {
            sessionId = response.getString("sessionId");
            identityCode = response.getString("identityCode");
            checksum = response.getString("checksum");
            serverTime = response.getLong("serverTime");

            TimeUtil.setServerTime(serverTime);

            // 仅在尚无会话时采用服务端下发的会话
            if (TextUtils.isEmpty(ConstantParam.sessionId)) {
                ConstantParam.sessionId = sessionId;
                ConstantParam.identityCode = identityCode;
            }
        }
    }

}
