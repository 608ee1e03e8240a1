package com.nd.paysdk;

import android.content.Context;
import android.content.Intent;

import com.nd.paysdk.handler.GooglePlayBilling;
import com.nd.paysdk.handler.PayManager;
import com.nd.paysdk.handler.PayNotifyCallback;
import com.nd.paysdk.handler.QuerySkuDetailCallback;
import com.nd.paysdk.model.INotifyUploadLog;
import com.nd.paysdk.storage.DatabaseManager;
import com.nd.paysdk.utils.DebugMode;
import com.nd.paysdk.utils.PayLog;

public class NdPaySdk {
	
	/**
     * 调起支付
     * 
     * @param context    context
     * @param params     支付参数
     * @param callback   支付界面支付结束后一次性返回结果
     */
	public static void doPay(Context context, String params, NdPayCallBack callback) {
    	// doPay initialises debug mode and the database itself, so it still works when init was
    	// never called. The database part only builds its helper once.
    	DebugMode.init(context);
    	DatabaseManager.getInstance().init(context);
    	PayManager.startCharge(context, params, callback);
    }
	
    /**
     * sdk 支付初始化 包含日志开关及数据库初始化, 需在集成sdk时调用
     * @param context
     * @param isDebug true为debug日志，false为正常版本
     */
    public static void init(Context context, boolean isDebug) {
    	// This is the only entry point that sets test mode. Otherwise it does the same set-up as
    	// doPay.
    	PayManager.setTestMode(isDebug);
    	DebugMode.init(context);
    	DatabaseManager.getInstance().init(context);
    }
    
    /**
     * 检查对应挂单的支付状态结算结果
     * @param context
     */
    public static void postLocalPayOrder(Context context) {
    	GooglePlayBilling.init(context);
    }
    
    /**
     * 检查谷歌商品列表
     * @param context context
     * @param skuType sku type
     * @param callback callback
     */
    public static void querySkuDetail(Context context, String skuType, QuerySkuDetailCallback callback) {
    	PayManager.querySkuDetails(context, skuType, callback);
    }
    
    /**
     * 设置支付日志文件地址
     * @param path
     */
    public static void setLogPath(String path) {
    	PayLog.setLogPath(path);
    }
    
    /**
     * 设置部分报错信息日志上传提示
     * @param uploader
     */
    public static void setNotifyUploadLogListener(INotifyUploadLog uploader) {
    	PayLog.setUploader(uploader);
    }
    
    /**
     * 设置sdk支付完成后异步通知 
     * @param callback
     */
    public static void setOnPayNotifyListener(PayNotifyCallback callback) {
    	PayManager.registerNotifyCallback(callback);
    }
    
    /**
     * activity Result 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forward the hosting activity's result here so PayManager can handle it.
        PayManager.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * activity resume
     * @param context
     */
    public static void onResume(Context context) {
    	PayManager.onResume(context);
    }
    
    /**
     * activity destroy
     */
    public static void onDestroy() {
    	// Call from the activity's onDestroy.
    	PayManager.release();
    }
}
