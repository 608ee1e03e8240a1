/*
 * Holds the state of one charge in static fields and routes it to the Google Play billing flow.
 * startCharge stores the context and callback, parses the JSON charge string into ChargeData, and
 * rejects it with code -1 if parsing fails, errorCode is nonzero or data is missing. A valid
 * charge is kept and sent to GooglePlayBilling when its channel is Google Play; any other channel
 * fails with -8. onActivityResult forwards activity results to GooglePlayBilling only while a
 * charge is pending, and notifyResult reports outcomes to the stored callback on the UI thread.
 * release disconnects billing and clears all three fields.
 */
package com.nd.paysdk.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.model.Channel;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.DebugMode;
import com.nd.paysdk.utils.ThreadUtils;

import java.lang.reflect.Type;

/**
 * This manager handle with all charge data .
 */
public class PayManager {

    private static final String TAG = "HW_PayManager";
    /**
     * Only one charge is tracked at a time; each startCharge call overwrites these fields, and
     * release resets them to null.
     */
    private static Context context;
    private static ChargeData chargeData;
    private static NdPayCallBack payCallback;

    /**
     * Returns null until a charge has passed validation in startCharge, and again after release.
     */
    public static ChargeInfo getChargeInfo() {
        if (chargeData != null) {
            return chargeData.getChargeInfo();
        }
        return null;
    }

    public static void release()
    {
        // Disconnect runs before the fields are cleared because it needs the stored context.
        GooglePlayBilling.disconnect(context);
        context=null;
        chargeData=null;
        payCallback=null;
    }

    public static void startCharge(Context ctx, String chargeInfo, NdPayCallBack callBack) {
        // The context and callback are stored before parsing so that the failure path below can
        // still reach callBack through notifyResult.
        PayManager.context = ctx;
        PayManager.payCallback = callBack;
        Gson gson = new Gson();
        Type type = new TypeToken<ChargeData>() {}.getType();
        ChargeData data = null;
        try {
            // Parse exceptions are swallowed, so malformed JSON leaves data null and is reported
            // as "Data parsing failure".
            data = gson.fromJson(chargeInfo, type);
        } catch (Exception e) {
        }
        // Example: {"errorCode":3,"msg":"busy"} parses but is rejected with PayState.Fail, code -1
        // and message "busy"; with an empty msg the default text is used.
        if (data == null || data.getErrorCode() != 0 || data.getChargeInfo() == null) {
            String msg = "Data parsing failure";
            if (data != null && !TextUtils.isEmpty(data.getMsg())) {
                msg = data.getMsg();
            }
            notifyResult(PayState.Fail, -1, msg);
            return;
        }
        // chargeData is assigned only after validation, so the getChargeInfo call below cannot
        // return null.
        chargeData = data;
        // Calling equals on the constant means a null channel compares as false and goes to the -8
        // branch.
        if (Channel.GOOGLE_PLAY.equals(chargeData.getChargeInfo().getChannel())) {
            GooglePlayBilling.pay(ctx, chargeData,callBack);
        } else {
            notifyResult(PayState.Fail, -8, "Payment is not supported");
        }
    }

    public static void destroy(Context context) {
        release();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugMode.logDebug(TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
        // A result that arrives with no charge in progress resets all state instead of being
        // forwarded.
        if (chargeData == null || payCallback == null || context == null) {// no pending charge
            release();
            return;
        }
        String channel = chargeData.getChargeInfo().getChannel();
        if (Channel.GOOGLE_PLAY.equals(channel)) {  // Result for Google Play
            GooglePlayBilling.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * 通知支付结果
     *
     * @param payState  PayState
     * @param errorCode 错误码
     * @param msg       错误信息
     */
    public static void notifyResult(final PayState payState, final int errorCode, final String msg) {
        // The runnable reads payCallback and chargeData when it runs, not when notifyResult is
        // called, so a release in between suppresses the callback.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override public void run() {
                if (payCallback != null) {
                    String log = "payState=" + payState.toString() + "&errorCode=" + errorCode
                            + "&msg=" + msg;
                    Log.d(TAG, log);
                    if (chargeData != null) {
                        // The callback fires before payParams is added to the log text, so the
                        // extra text only affects the debug log.
                        payCallback.onComplete(chargeData.getChargeInfo(), payState, errorCode, msg);
                        if (chargeData.getChargeInfo() != null) {
                            log += "&payParms:" + chargeData.getChargeInfo().getPayParams();
                        }
                    } else {
                        payCallback.onComplete(null, payState, errorCode, msg);
                    }
                    DebugMode.logDebug(TAG, log);
                }

            }
        });
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume");
        GooglePlayBilling.release(context);
    }

    public static void setTestMode(boolean isTest) {
        // Only a true flag is forwarded; passing false leaves NotifyRequest's current default URL
        // unchanged.
        if(isTest){
            NotifyRequest.setTestMode(isTest);
        }
    }

    /**
     * 注册支付结果回调
     */
    public static void registerNotifyCallback(PayNotifyCallback callback)
    {
        GooglePlayBilling.setCallback(callback);
    }

    /**
     * 主动查询商品信息
     */
    public static void querySkuDetails(Context context,String skuType,final QuerySkuDetailCallback callback)
    {
        GooglePlayBilling.querySkuDetail(context, skuType, callback);
    }

}
