package com.nd.analytics.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.constant.ConstantParam;
import com.nd.common.utils.LogUtil;

import net.jalvovia.core.upload.request.UploadCallback;

/**
 * 初始化使用的callback<br>
 * <p/>
 * Initialization callback <br>
 */
class InitListenerWithSession implements UploadCallback {

    final AnalyticsManager analytics;
    final Context context;

    /**
     * 构造方法<br>
     * <p/>
     * The constructor <br>
     *
     * @param context 上下文
     */
    InitListenerWithSession(AnalyticsManager analytics, Context context) {
        super();
        this.analytics = analytics;
        this.context = context;
    }

    /**
     * 上传成功后回调<br>
     * <p/>
     * Called after a successful upload
     */
    @Override
    public void onSuccess(String state, String stateMsg) {
        LogUtil.debug(context, "NdAnalytics", "init>>onSuccess::" + "state=" + state + ";stateMsg=" + stateMsg);
        // 本次session返回成功，则上报缓存事件
        if (!TextUtils.isEmpty(ConstantParam.sessionId)) {
            analytics.uploadDbEvents(context);
        }
    }

    /**
     * 上传失败后回调<br>
     * <p/>
     * Called after a failed upload
     */
    @Override
    public void onError(int errorCode, Exception e) {
        // Failure only logs; this callback schedules no retry.
        LogUtil.error(context, "NdAnalytics", "init>>onFailed::errorCode=" + errorCode + ";e=" + e);
    }

}
