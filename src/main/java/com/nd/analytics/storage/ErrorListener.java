package com.nd.analytics.storage;

/**
 * 错误监听器接口
 */
public interface ErrorListener {
    /**
     * 错误回调
     *
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void onError(int errorCode, String errorMessage);
}
