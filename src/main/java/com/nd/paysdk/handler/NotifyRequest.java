/*
 * Sends the purchase record for an order to a notification endpoint as a form POST and reports the
 * outcome on the main thread. notifyPay puts the four order and purchase fields into a map and
 * falls back to the class-wide notifyUrl when no URL is given. HttpHelper.post runs the request,
 * and its callback wraps the result in a Message for a Handler bound to the context's main looper.
 * That Handler calls NotifyCallback.onResult with STATUS_SUCCESS and the response body, or
 * STATUS_FAILURE and the error text. setTestMode switches the shared default URL, and the switch
 * applies only to later calls that pass an empty URL.
 */
package com.nd.paysdk.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nd.paysdk.utils.DebugMode;
import com.nd.paysdk.utils.HttpHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * This class will handle with all notifications about pay result.
 */
public class NotifyRequest {

    private final static String TAG = "Request";
    private static String testUrl="http://192.168.182.146:8093/Google/GooglePayNotify.aspx";
    private static String productionUrl="https://notify.example/Google/GooglePayNotify.aspx";
    /**
     * Default endpoint used when notifyPay gets a null or empty url; setTestMode overwrites it
     * with testUrl or productionUrl.
     */
    private static String notifyUrl="https://notify.example/Google/GooglePayNotify.aspx";

    /**
     * These become both msg.what and the statusCode handed to NotifyCallback.onResult.
     */
    public final static int STATUS_SUCCESS = 1;
    public final static int STATUS_FAILURE = 0;

    public static void notifyPay(final Context context, String url,String cooOrderSerial, final String orderSerial,
            String purchaseData, String purchaseSign, NotifyCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("CooOrderSerial", cooOrderSerial);
        params.put("OrderSerial", orderSerial);
        params.put("PurchaseData", purchaseData);
        params.put("PurchaseSign", purchaseSign);
        // This string is built only for the debug log below; the request body is encoded from the
        // params map by HttpHelper.
        String notifyParam=String.format("CooOrderSerial=%s&OrderSerial=%s&PurchaseData=%s&PurchaseSign" +
                "=%s",cooOrderSerial,orderSerial,purchaseData,purchaseSign);
        // TextUtils.isEmpty is true for null as well as "", so both fall back to the current
        // default URL.
        if (TextUtils.isEmpty(url))
        {
            url=notifyUrl;
        }
        DebugMode.logDebug(TAG,"notifyPay->url:"+url+",post:"+notifyParam);
        // The HTTP callback may run off the main thread, so results go through this main-looper
        // Handler and onResult always runs on the main thread.
        final Handler handler = new Handler(context.getMainLooper()) {
            @Override public void handleMessage(Message msg) {
                // String.valueOf turns a null obj into the text "null", for example when onError
                // was given a null exception message.
                String result=String.valueOf(msg.obj);
                callback.onResult(msg.what, result, orderSerial);
                DebugMode.logDebug(TAG,"notifyPay->result="+result+",cooOrderSerial="+cooOrderSerial+"" +
                        ",orderSerial="+orderSerial);
            }
        };

        HttpHelper.post(context, url, params, new HttpHelper.HttpCallback() {

            // Runs on whichever thread HttpHelper ran the request on; it only packages the body
            // and hands it to the main-thread handler.
            @Override public void onSuccess(byte[] response) {
                // Decodes the response bytes with the platform default charset.
                String resultStr = new String(response);
                Message msg = new Message();
                msg.what = STATUS_SUCCESS;
                msg.obj = resultStr;
                handler.sendMessage(msg);
            }

            @Override public void onError(String error) {
                Message msg = new Message();
                msg.what = STATUS_FAILURE;
                msg.obj = error;
                handler.sendMessage(msg);
            }
        });

    }


    /**
     * Changes only the shared default, so a URL passed explicitly to notifyPay is not affected.
     */
    public static void setTestMode(boolean isTest) {
        if(isTest){
            notifyUrl=testUrl;
        }else{
            notifyUrl=productionUrl;
        }
    }

    public interface NotifyCallback {
        void onResult(int statusCode, String result, String orderSerial);
    }

    public static String getNotifyUrl()
    {
        return notifyUrl;
    }
}
