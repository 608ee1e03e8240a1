package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.nd.paysdk.utils.Md5Utils;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.component.ComponentManager;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base of a platform implementation. The platform logs in (platformLogin), pays an order of the
 * union server (platformPay) and names the union server's hosts (getApiHost, getNewApiHost);
 * this class keeps the logged-in user, creates the order, talks to the union server, and passes
 * messages, lifecycle and events on to the components.
 */
public abstract class BaseSDK implements IGameSDK {
    protected boolean debug;
    protected UnionUserInfo userInfo;

    /** Host of the union server's API (charge orders). */
    protected abstract String getApiHost();

    /** Host of the union server's new API (activities, redeem codes, push tokens). */
    protected abstract String getNewApiHost();

    /** The platform's login; answers 0 and the user on success. */
    public abstract void platformLogin(Context context, UnionCallback<UnionUserInfo> callback);

    /** The platform's payment of the union order; answers 0 (paid), -1 (cancelled) or another code. */
    public abstract void platformPay(Context context, UnionPayInfo payInfo, UnionOrderInfo orderInfo, UnionCallback<String> callback);

    /** App id that charge orders are made for. */
    protected String getChargeAppId() {
        return null;
    }

    /** Platform id that charge orders are made for. */
    protected int getChargePlatform() {
        return 0;
    }

    protected int getRealNameStatus() {
        return 0;
    }

    public String getPlatformSdkVersion(Context context) {
        return "";
    }

    protected void platformPostRoleInfo(Context context, String action, UnionRoleInfo roleInfo) {
    }

    protected boolean checkPayInfo(UnionPayInfo info) {
        return info != null && !TextUtils.isEmpty(info.productId);
    }

    protected void notifyPaySuccessExtraCallback(UnionPayInfo payInfo) {
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public String getAppId() {
        return getChargeAppId();
    }

    @Override
    public String getPlatformId() {
        return String.valueOf(getChargePlatform());
    }

    @Override
    public String getSubChannel() {
        return "";
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    @Override
    public void login(Context context, UnionCallback<UnionUserInfo> callback) {
        platformLogin(context, loginResult(context, callback));
    }

    /**
     * A switch is a new login on the platform.
     */
    @Override
    public void switchAccount(Context context, UnionCallback<UnionUserInfo> callback) {
        platformLogin(context, loginResult(context, callback));
    }

    @Override
    public void logout(Context context) {
        userInfo = null;
    }

    /**
     * Keeps the user of a successful login and gives its account id to the components (the
     * attribution SDK's customer user id, the crash reports' user identifier).
     */
    private UnionCallback<UnionUserInfo> loginResult(final Context context, final UnionCallback<UnionUserInfo> callback) {
        return new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int code, UnionUserInfo data) {
                if (code == 0 && data != null) {
                    userInfo = data;
                    Bundle customer = new Bundle();
                    customer.putString("customerUserId", data.accountId);
                    ComponentManager.getInstance().sendComponentMessage(context, "setCustomerUserId", customer);
                    Bundle identifier = new Bundle();
                    identifier.putString("userIdentifier", data.accountId);
                    ComponentManager.getInstance().sendComponentMessage(context, "setUserIdentifier", identifier);
                }
                callback.setMessage(getMessage());
                callback.callback(code, data);
            }
        };
    }

    @Override
    public UnionCallback<UnionUserInfo> packRiskyListener(Context context, boolean isSwitch, UnionCallback<UnionUserInfo> callback) {
        return callback;
    }

    /**
     * Refuses a pay info that checkPayInfo refuses (-3); otherwise the union server makes the
     * order (a failure answers -2 with the server's message) and the platform pays it. A paid
     * order is passed to notifyPaySuccessExtraCallback and to the components as a purchase.
     */
    @Override
    public void charge(final Context context, final UnionPayInfo payInfo, final UnionCallback<String> callback) {
        if (!checkPayInfo(payInfo)) {
            callback.setMessage("invalid pay info");
            callback.callback(-3, null);
            return;
        }
        final String accountId = userInfo != null ? userInfo.accountId : "";
        Map<String, String> params = new HashMap<String, String>();
        params.put("appId", getChargeAppId());
        params.put("platformId", String.valueOf(getChargePlatform()));
        params.put("accountId", accountId);
        params.put("cpOrderId", payInfo.orderId);
        params.put("productId", payInfo.productId);
        params.put("productName", payInfo.productName);
        params.put("price", String.valueOf(payInfo.price));
        params.put("count", String.valueOf(payInfo.count));
        params.put("amount", String.valueOf(payInfo.amount));
        params.put("currency", payInfo.currency);
        params.put("serverId", payInfo.serverId);
        params.put("roleId", payInfo.roleId);
        params.put("customData", payInfo.extra);
        params.put("timeSpan", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("sign", RSAHelper.encipher(Md5Utils.md5(StringUtils.getSignParam(params, true))));
        post("/jsdk/pay/createOrder", false, params, new UnionCallback<JSONObject>() {
            @Override
            public void callback(int code, JSONObject data) {
                if (code != 0 || data == null) {
                    callback.setMessage(getMessage());
                    callback.callback(-2, null);
                    return;
                }
                final UnionOrderInfo orderInfo = new UnionOrderInfo();
                orderInfo.orderId = data.optString("orderId");
                orderInfo.payNotifyUrl = data.optString("payNotifyUrl");
                platformPay(context, payInfo, orderInfo, new UnionCallback<String>() {
                    @Override
                    public void callback(int code, String result) {
                        if (code == 0) {
                            notifyPaySuccessExtraCallback(payInfo);
                            Bundle purchase = new Bundle();
                            purchase.putString("orderId", orderInfo.orderId);
                            purchase.putString("userId", accountId);
                            purchase.putString("amount", String.valueOf(payInfo.amount));
                            purchase.putString("category", getPlatformId());
                            ComponentManager.getInstance().sendComponentMessage(context, "onPurchase", purchase);
                        }
                        callback.setMessage(getMessage());
                        callback.callback(code, result);
                    }
                });
            }
        });
    }

    @Override
    public void exitGame(Context context, UnionCallback<Boolean> callback) {
        callback.callback(0, false);
    }

    @Override
    public <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        return false;
    }

    /**
     * A message interceptMessages does not take goes to the components.
     */
    @Override
    public <T> void sendMessage(Context context, String actionType, Bundle data, UnionCallback<T> callback) {
        if (!interceptMessages(context, actionType, data, callback)) {
            ComponentManager.getInstance().sendComponentMessage(context, actionType, data, callback);
        }
    }

    /**
     * "post_async" (path, isNewApi, param Bundle) is posted to the union server by postAsyncInfo;
     * the callback gets its code and message.
     */
    protected <T> boolean interceptMessages(Context context, String type, Bundle data, final UnionCallback<T> callback) {
        if (!"post_async".equals(type)) {
            return false;
        }
        Map<String, String> params = new HashMap<String, String>();
        Bundle param = data.getBundle("param");
        if (param != null) {
            for (String key : param.keySet()) {
                params.put(key, param.getString(key));
            }
        }
        postAsyncInfo(context, data.getString("path"), data.getBoolean("isNewApi"), params, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void result) {
                if (callback != null) {
                    callback.setMessage(getMessage());
                    callback.callback(code, null);
                }
            }
        });
        return true;
    }

    /**
     * Posts params to path on the new API host (isNewApi) or the API host. Answers on the main
     * thread: 0 when the server answers code 1, otherwise the server's code (-1 when it cannot be
     * reached or its answer is not JSON), with the server's message in getMessage().
     */
    protected void postAsyncInfo(Context context, String path, boolean isNewApi, Map<String, String> params, final UnionCallback<Void> callback) {
        post(path, isNewApi, params, new UnionCallback<JSONObject>() {
            @Override
            public void callback(int code, JSONObject data) {
                callback.setMessage(getMessage());
                callback.callback(code, null);
            }
        });
    }

    /** As postAsyncInfo, with the answer's "data" object. */
    private void post(String path, boolean isNewApi, Map<String, String> params, final UnionCallback<JSONObject> callback) {
        String host = isNewApi ? getNewApiHost() : getApiHost();
        // The API host ends with "/" and the paths start with one.
        if (host.endsWith("/") && path.startsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        UnionRequest.postAsync(host + path, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String body) {
                if (code != 0) {
                    callback.setMessage(body);
                    callback.callback(-1, null);
                    return;
                }
                try {
                    JSONObject answer = new JSONObject(body);
                    int result = answer.optInt("code", -1);
                    callback.setMessage(answer.optString("msg"));
                    callback.callback(result == 1 ? 0 : result, answer.optJSONObject("data"));
                } catch (Exception e) {
                    callback.setMessage(body);
                    callback.callback(-1, null);
                }
            }
        });
    }

    /**
     * The event goes to the components as "trackEvent" (eventType, eventParams).
     */
    @Override
    public void trackEvent(Context context, String eventId, Bundle params) {
        Bundle event = new Bundle();
        event.putString("eventType", eventId);
        event.putBundle("eventParams", params);
        ComponentManager.getInstance().sendComponentMessage(context, "trackEvent", event);
    }

    /**
     * The event goes to the analytics component only, as the union SDK's own events do.
     */
    @Override
    public void trackEventWithNd(Context context, String eventId, Bundle params) {
        AnalyHelper.logTrackEvent(context, this, userInfo != null ? userInfo.accountId : "", eventId, params);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        ComponentManager.getInstance().onCreate(activity, savedInstanceState);
    }

    @Override
    public void onStart(Activity activity) {
        ComponentManager.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        ComponentManager.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        ComponentManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        ComponentManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        ComponentManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        ComponentManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        ComponentManager.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ComponentManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onAppAttachBaseContext(Context context) {
    }

    @Override
    public void onAppCreate(Context context) {
    }

    @Override
    public void onAppTerminate(Context context) {
    }

    @Override
    public void onBackPressed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }

    @Override
    public void onRequestPermissionResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }
}
