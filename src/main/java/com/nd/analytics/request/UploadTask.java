/*
 * Base class of the shown tasks: it creates the entity, stores it, builds an encrypted request
 * body and reacts to the server's reply. The constructor creates the entity from the subclass's
 * generic type argument and stamps it with app, session and time data from ConstantParam. A
 * typical path starts with send, which enables the entity and installs a ReportCallback. Then
 * store runs beforeSend and inserts the record, ReportCallback calls retry, and upload builds the
 * request through createRequest and hands it to RequestSender. Replies arrive in onSuccess and
 * onError, which call persist to log and delete the stored row.
 */
package com.nd.analytics.request;

import android.content.Context;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.AnalyticsEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.analytics.storage.CipherDataHelper;
import com.nd.common.utils.LogUtil;
import com.nd.common.utils.TimeUtil;
import com.nd.common.utils.crypto.AesUtil;
import com.nd.common.utils.crypto.ChecksumUtil;
import net.jalvovia.core.upload.request.RequestData;
import net.jalvovia.core.upload.request.UploadCallback;
import net.jalvovia.RequestSender;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Description：
 * <ul>
 * <li>数据发送：onSuccess成功，onError错误，beforeSend发送之前，onPersisted完成之后</li>
 * <li>扩展通过数据构建器和数据模型实现</li>
 * </ul>
 */
public abstract class UploadTask<T extends AnalyticsEntity> implements UploadCallback {

    protected T entity;
    protected Context context;

    /**
     * createEntity and getEventType run here, before subclass fields are set, so overrides of
     * getEventType must not depend on them. Each task whose entity is a BaseSingleEntity
     * overwrites the shared ConstantParam.externalSdkSessionId.
     */
    protected UploadTask(Context context, String externalSdkSessionId, String extra) {
        this.context = context;
        createEntity();
        if (entity instanceof BaseSingleEntity) {
            ((BaseSingleEntity) entity).setAppId(ConstantParam.app_id);
            ((BaseSingleEntity) entity).setEventId(getEventType());
            ((BaseSingleEntity) entity).setSessionId(ConstantParam.sessionId);
            ((BaseSingleEntity) entity).setIdentityCode(ConstantParam.identityCode);
            ((BaseSingleEntity) entity).setEventTime(TimeUtil.currentTime());
            ((BaseSingleEntity) entity).setExternalSdkSessionId(externalSdkSessionId);
            ((BaseSingleEntity) entity).setExtra(extra);

            ConstantParam.externalSdkSessionId = externalSdkSessionId;
        }

        if (entity instanceof AnalyticsEntity.ContextAware) {
            ((AnalyticsEntity.ContextAware) entity).attachContext(context);
        }
    }

    protected abstract String getEventType();

    public abstract String getCategory();

    protected abstract String getBatchKey();

    /**
     * 数组合并成一个字符串
     */
    public static String join(String[] strs) {

        // Concatenates the pieces in order; an empty array yields an empty string.
        String result = "";
        for (int i = 0; i < strs.length; i++) {
            result += strs[i];
        }
        return result;
    }

    /**
     * Walks up from the runtime class to the first generic superclass that is parameterized, then
     * creates its first type argument through the no-arg constructor. For PageViewBatchTask, step
     * one yields plain BatchEventTask and step two yields UploadTask<BatchEntity>, so a
     * BatchEntity is created. Any failure, including the case with no parameterized superclass, is
     * rethrown as a RuntimeException.
     */
    private void createEntity() {

        try {
            Class clazz = getClass();
            Type baseType = null;
            while (clazz != null) {
                baseType = clazz.getGenericSuperclass();
                if (baseType instanceof ParameterizedType) {
                    Class<T> entityClass = (Class<T>) ((ParameterizedType) baseType).getActualTypeArguments()[0];
                    entity = entityClass.newInstance();
                    return;
                }
                clazz = clazz.getSuperclass();
            }
            throw new RuntimeException("BaseEvent子类必须指定泛型类型");
        } catch (Exception e) {
            throw new RuntimeException("BaseEvent子类必须制定泛型类型，且第一个泛型参数为BaseEntity子类", e);
        }
    }

    protected RequestData createRequest() {
        RequestData request = new BodyRequest(this);
        request.setCallback(this);
        return request;
    }

    /**
     * 上传完成后记录日志并删除已存储的数据
     */
    public void persist() {
        // Casts to BaseSingleEntity, so tasks whose entity is not one must override persist.
        // onPersisted runs before deletion, and the row is deleted only when getTimestamp is
        // greater than zero.
        long recordId = ((BaseSingleEntity) entity).getTimestamp();
        String data = "";
        try {
            data = ((BaseSingleEntity) entity).toJson().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.info(context, "NdAnalytics", "event:" + getEventType() + "::state=recordId=" + recordId + ",data=" + data);
        onPersisted();
        if (recordId > 0) {
            List<BaseSingleEntity> list = new ArrayList<BaseSingleEntity>();
            list.add((BaseSingleEntity) entity);
            CipherDataHelper.getInstance(getContext()).deleteFinished(list);
        }

    }

    public Context getContext() {
        return context;
    }

    public T getEntity() {
        return entity;
    }

    public void retry() {
        upload(true);
    }

    public void store() {
        beforeSend();
        CipherDataHelper.getInstance(getContext()).insertRecord(entity);
    }

    public void send() {
        if (entity != null) {
            entity.setEnabled(true);
            entity.setInsertListener(new ReportCallback(this));
        }
        store();
    }

    String buildBody() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("nonce", UUID.randomUUID().toString());
        map.put("timestamp", TimeUtil.currentTime());

        // The checksum covers the entity's query built from the nonce and timestamp map, plus the
        // app key. It is taken before the batch JSON and checksum entries go into the map, and
        // reset runs only after toJson has been stored there.
        String params = entity.buildQuery(map, new String[0]);
        String checkSum = ChecksumUtil.checksum(params + ConstantParam.app_key);
        map.put(getBatchKey(), entity.toJson());
        map.put("checksum", checkSum);

        entity.reset();

        //a+e+s 加密 begin
        String edata;
        // The whole map is serialized to JSON and AES-encrypted with a key joined from
        // Constant.A_E_S_PWD_ARRAY, then prefixed with Info=. Any exception makes the method
        // return null.
        try {
            JSONObject root = new JSONObject(map);
            String jsonStr = root.toString();
            String key = join(Constant.A_E_S_PWD_ARRAY);
            edata = "Info=" + AesUtil.encrypt(key, jsonStr);
        } catch (Exception e) {
            e.printStackTrace();
            edata = null;
        }
        return edata;
    }

    /**
     * 构建请求并发送
     */
    public void upload(boolean force) {
        // A null request, as the batch tasks return for an empty batch, stops here before
        // beforeSend runs.
        RequestData request = createRequest();
        if (request == null) {
            return;
        }
        beforeSend();
        RequestSender.getInstance().send(getContext(), force, request);
    }

    @Override
    public void onSuccess(String status, String message) {
        LogUtil.info(context, "NdAnalytics", "上传成功：删除数据");

        persist();
    }

    @Override
    public void onError(int type, Exception error) {
        if (type == -8) {
            LogUtil.warn(context, "NdAnalytics", "上传失败：服务端禁止上报，删除数据");
            ConstantParam.forbidMap.put(getCategory(), true);
            persist();
        } else {
            LogUtil.info(context, "NdAnalytics", "event:" + getEventType() + "::errorCode=" + type + ";Exception=" + error);

        }
    }

    protected void beforeSend() {
        //加入发送前的操作
    }

    protected void onPersisted() {
        //加入落库后的操作
    }

    /**
     * 请求数据构建器
     */
    static class BodyRequest extends RequestData {

        private UploadTask task;

        BodyRequest(UploadTask task) {
            this.task = task;
        }

        /**
         * The body is built each time getBody is called, so a fresh nonce and timestamp are
         * produced on each call.
         */
        @Override
        public byte[] getBody() {
            return task.buildBody().getBytes();
        }

        @Override
        public String getUrl() {
            return AnalyticsCore.getBaseUrl() + "event";
        }

    }


}
