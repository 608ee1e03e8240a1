package com.nd.overseas.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.api.AccountApi;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.NdPaySdk;
import com.nd.paysdk.handler.PayNotifyCallback;
import com.nd.paysdk.handler.QuerySkuDetailCallback;
import com.nd.paysdk.model.PayState;

/**
 * The account SDK's side of payment: the account server makes the order, and the pay SDK charges
 * it through Google Play and has the purchase credited.
 */
public class PayManager {
    /** The game's channel, sent with each order. */
    private static String channel;

    public static void init(Context context, boolean isDebug) {
        NdPaySdk.init(context, isDebug);
    }

    /**
     * Has the purchases not yet credited sent to the pay server again.
     */
    public static void refresh(Context context) {
        NdPaySdk.postLocalPayOrder(context);
    }

    /**
     * A new account may own purchases left from an earlier run: they are sent again.
     */
    public static void onLogin(Activity activity) {
        refresh(activity);
    }

    public static void setChannel(String pid) {
        channel = pid;
    }

    public static void setPayNotifyCallback(PayNotifyCallback callback) {
        NdPaySdk.setOnPayNotifyListener(callback);
    }

    public static void querySkuDetails(Context context, String productIds, QuerySkuDetailCallback callback) {
        NdPaySdk.querySkuDetail(context, productIds, callback);
    }

    /**
     * Orders the purchase from the account server and pays the order with Google Play. A refused
     * order is reported as Fail with the server's code and message.
     */
    public static void pay(final Activity activity, NdPayInfo payInfo, final NdPayCallBack callback) {
        AccountApi.createPayOrder(activity, payInfo, channel, new NdCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String chargeJson) {
                if (statusCode == 0) {
                    NdPaySdk.doPay(activity, chargeJson, callback);
                } else if (callback != null) {
                    callback.onComplete(null, PayState.Fail, statusCode, getResult());
                }
            }
        });
    }

    /**
     * Nothing to set up per activity: billing connects when a payment or a refresh needs it.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        NdPaySdk.onActivityResult(requestCode, resultCode, data);
    }
}
