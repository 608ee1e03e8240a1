/*
 * Bridges the component message bus to the AppsFlyer SDK. sendMessage maps action names to
 * handlers for SDK startup, a deferred init-ready callback, the FCM uninstall token, custom events
 * and the customer user id. It returns false for every action, so the manager keeps offering the
 * same message to later components. Attribution results, custom events and token uploads are
 * echoed through ComponentManager as onLogEvent bundles with category, eventCode, eventName and
 * extra. The isInit flag and the stored callback join init and onComponentInit, whichever arrives
 * first.
 */
package com.nd.union.component.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.LogUtils;
import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Appsflyer组件
 */

public class AppsflyerComponent implements IComponent {

    /**
     * Set at the end of init, after the SDK has been started; doInitCallback reads it.
     */
    private boolean isInit;
    /**
     * The callback from the latest onComponentInit; a later call replaces it.
     */
    private UnionCallback<String> onInitCallback;

    @Override
    public <T> boolean sendMessage(final Context context, String action, final Bundle params, UnionCallback<T> callback) {
        // A null or empty action is ignored and not consumed.
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        switch (action) {
            case "init":
                init(context, params);
                break;
            case "onComponentInit":
                onComponentInit(callback);
                break;
            case "receiveTokenFromFcm":
                receiveTokenFromFcm(context, params);
                break;
            case "trackEvent":
                trackEvent(context, params);
                break;
            case "setCustomerUserId":
                setCustomerUserId(context, params);
                break;
            default:
                break;
        }

        // Never consumes, so other components also receive each action, including the ones handled
        // here.
        return false;
    }

    /**
     * If init has already run, the callback fires at once; otherwise it is held until init sets
     * isInit.
     */
    private void onComponentInit(UnionCallback callback) {
        onInitCallback = callback;
        doInitCallback();
    }

    /**
     * Synchronized on this component. The callback gets code 0 and null data, and it can fire more
     * than once: once for each onComponentInit after init, and once at the end of each init while
     * a callback is stored.
     */
    private synchronized void doInitCallback() {
        if (isInit && (onInitCallback != null)) {
            onInitCallback.callback(0, null);
        }
    }

    private void setCustomerUserId(Context context, Bundle params) {
        try {
            // A null params throws inside the try and is only printed; a missing key sends an
            // empty user id.
            String userId = params.getString("customerUserId", "");
            LogUtils.d("setCustomerUserId->customerUserId=" + userId);
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void init(final Context context, Bundle bundle) {
        if (!(context instanceof Application)) {
            // This is not caught here or in sendComponentMessage, so it reaches whoever sent init.
            throw new RuntimeException("Appsflyer初始化上下文必须是Application");
        }

        // The dev key comes from the manifest meta-data entry appsflyer_key.
        String appsflyerDevKey = UnionTool.getStringMeta(context, "appsflyer_key");
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogUtils.d("AppsflyerComponent onConversionDataSuccess...");

                Bundle bundle = new Bundle();
                bundle.putString("category","Appsflyer");
                bundle.putString("eventCode","af_init_success");
                bundle.putString("eventName","");
                bundle.putString("extra","{}");
                // The echo passes through every component in order, this one included, which
                // ignores onLogEvent.
                ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent",bundle);

                // Conversion attributes are only logged, never forwarded.
                for (String attrName : conversionData.keySet()) {
                    LogUtils.d("onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtils.d("AppsflyerComponent onConversionDataFail errorMessage>>" + errorMessage);

                Bundle bundle = new Bundle();
                bundle.putString("category","Appsflyer");
                bundle.putString("eventCode","af_init_fail");
                bundle.putString("eventName","");
                // If building the JSON fails, extra is left unset instead of defaulting to {}.
                try{
                    JSONObject errObj = new JSONObject();
                    errObj.put("errorMsg",errorMessage);
                    bundle.putString("extra",errObj.toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                ComponentManager.getInstance().sendComponentMessage(context,"onLogEvent",bundle);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    LogUtils.d("onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtils.d("AppsflyerComponent onAttributionFailure errorMessage>>" + errorMessage);
            }
        };

        // start needs an Application, which the instanceof check above guarantees for the cast.
        AppsFlyerLib.getInstance().init(appsflyerDevKey, conversionListener, context.getApplicationContext());
        AppsFlyerLib.getInstance().start((Application) context);
        LogUtils.d("AppsflyerComponent init success...");
        LogUtils.d("AppsflyerComponent version:" + AppsFlyerLib.getInstance().getSdkVersion());
        // isInit becomes true only after start returns, and then any callback stored by an earlier
        // onComponentInit fires.
        isInit = true;
        doInitCallback();
    }

    private void loginEvent(Context context, Bundle params) {
        Map<String, Object> bundle = null;
        if (params != null) {
            bundle = new HashMap<String, Object>();
            bundle.put("", params.getString(""));
        }
        AppsFlyerLib.getInstance().logEvent(context, "af_login", bundle);
    }

    // Purchase pruducts
    private void purchaseEvent(Context context, Bundle params) {
        Map<String, Object> bundle = null;
        if (params != null) {
            bundle = new HashMap<String, Object>();
            bundle.put("", params.getString(""));
            bundle.put("af_currency", params.getStringArrayList("currency"));
            bundle.put("amount", params.getFloat("amount"));
            bundle.put("orderId", params.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_start", bundle);
    }

    // Purchase cancel
    private void purchaseCancelEvent(Context context, Bundle params) {
        Map<String, Object> bundle = null;
        if (params != null) {
            bundle = new HashMap<String, Object>();
            bundle.put("", params.getString(""));
            bundle.put("af_currency", params.getStringArrayList("currency"));
            bundle.put("amount", params.getFloat("amount"));
            bundle.put("orderId", params.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_cancel", bundle);
    }

    // Purchase success
    private void purchaseSuccessEvent(Context context, Bundle params) {
        Map<String, Object> bundle = null;
        if (params != null) {
            bundle = new HashMap<String, Object>();
            bundle.put("", params.getString(""));
            bundle.put("af_currency", params.getStringArrayList("currency"));
            bundle.put("af_revenue", params.getFloat("amount"));
            bundle.put("orderId", params.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", bundle);
    }

    // Purchase Failed
    private void purchaseFailedEvent(Context context, Bundle params) {
        Map<String, Object> bundle = null;
        if (params != null) {
            bundle = new HashMap<String, Object>();
            bundle.put("", params.getString(""));
            bundle.put("af_currency", params.getStringArrayList("currency"));
            bundle.put("amount", params.getFloat("amount"));
            bundle.put("orderId", params.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_failed", bundle);
    }

    private void trackEvent(Context context, Bundle params) {
        // A null context or null params returns silently, and an empty eventType also sends
        // nothing.
        if (context == null || params == null) return;

        String eventName = params.getString("eventType");
        if (!TextUtils.isEmpty(eventName)) {
            // The same nested eventParams bundle feeds both the AppsFlyer event values and the
            // JSON extra of the echo.
            Bundle paramsBundle = params.getBundle("eventParams");
            Map<String,Object> eventValue = UnionTool.bundleToMap(paramsBundle);
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);

            //埋点上报
            Bundle bundle = new Bundle();
            // For example, eventType level_up with eventParams holding level=5 logs level_up to
            // AppsFlyer and sends onLogEvent with eventCode level_up and extra built from that
            // bundle.
            bundle.putString("category", "Appsflyer");
            bundle.putString("eventCode", eventName);
            bundle.putString("eventName", "");
            bundle.putString("extra", UnionTool.bundleToJson(paramsBundle).toString());
            ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", bundle);
        }
    }

    private void receiveTokenFromFcm(Context context, Bundle data) {
        if (data == null) return;
        String fcmToken = data.getString("token");
        LogUtils.d("AppsflyerComponent fcmToken:" + fcmToken);
        // Only a non-empty token reaches AppsFlyer for uninstall tracking and produces the
        // fcm_token log event.
        if (!TextUtils.isEmpty(fcmToken)) {
            AppsFlyerLib.getInstance().updateServerUninstallToken(context, fcmToken);

            Bundle bundle = new Bundle();
            bundle.putString("category", "Appsflyer");
            bundle.putString("eventCode", "fcm_token");
            bundle.putString("eventName", "FCM推送Token");
            bundle.putString("extra", "{}");
            ComponentManager.getInstance().sendComponentMessage(context, "onLogEvent", bundle);
        }
    }
}
