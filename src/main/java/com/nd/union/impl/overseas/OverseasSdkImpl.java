/*
 * Adapts the union SDK contract to the NdOverseasSdk: login, payment, user center, third-party
 * platform binding and named extra actions. extraAction is the entry point; most actions reach the
 * SDK through forwardExtraAction, which also maps SDK result codes onto the union codes the game
 * sees. When a third-party verification or binding succeeds, the flow can go on to
 * fetchActivityDetail and createActivityOrder, two signed HTTP requests that may upgrade the
 * result to a "with reward" code. The unionCallbackListener field is shared state:
 * setUnionCallbackListener writes it, and the register and switch listeners installed in
 * initChannel read it later.
 */
package com.nd.union.impl.overseas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.utils.Md5Utils;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.sdk.OnSwitchListener;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.union.UnionCallback;
import com.nd.union.analy.AnalyHelper;
import com.nd.union.impl.NdOverseasUnionSdk;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;
import com.nd.union.view.LoadingDialog;
import com.tq.my.gp.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * overseas的sdk实现
 */
public class OverseasSdkImpl extends NdOverseasUnionSdk {

    /**
     * Long-lived listener for SDK events that happen outside any request: 1000 on register and
     * 1002 with user JSON on account switch. It stays null until the SET_UNION_CALLBACK_LISTENER
     * action is run with an Activity context, and until then those events are dropped.
     */
    private UnionCallback<String> unionCallbackListener;

    @Override
    protected void notifyPaySuccessExtraCallback(final UnionPayInfo payInfo) {

    }

    @Override
    protected boolean checkPayInfo(UnionPayInfo info) {
        // Price and count must stay below Integer.MAX_VALUE because platformPay narrows them with
        // (int) casts before handing them to the SDK.
        return info != null && !TextUtils.isEmpty(info.productId) && info.price < Integer.MAX_VALUE
                && info.count < Integer.MAX_VALUE;
    }


    @Override
    public <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        // The base class gets first chance at the action, and only unhandled actions reach this
        // switch. The method returns true either way, so callers always see the action as handled.
        if (!super.extraAction(context, intent, callback)) {
            try {
                switch (intent.getAction()) {
                    case "OPEN_USER_CENTER":
                        openUserCenter(context, (UnionCallback<String>) callback);
                        break;
                    case "SHOW_CONFIRM_DIALOG":
                        showConfirmDialog(context, intent, (UnionCallback<String>) callback);
                        break;
                    case "OPEN_WEB_TOKEN_DIALOG":
                        openWebTokenDialog(context, intent, (UnionCallback<String>) callback);
                        break;
                    case "SET_UNION_CALLBACK_LISTENER":
                        setUnionCallbackListener(context, (UnionCallback<String>) callback);
                        break;
                    case "GET_THIRD_PLATFORM_TYPE":
                        getThirdPlatformType((UnionCallback<String>) callback);
                        break;
                    case "GET_THIRD_PLATFORM_OPEN_ID":
                        getThirdPlatformOpenId((UnionCallback<String>) callback);
                        break;
                    case "OPEN_THIRD_PLATFORM_INFO":
                        showThirdPlatformInfo(context, intent, null, null, (UnionCallback<String>) callback);
                        break;
                    case "GET_PRODUCT_DETAILS":
                        getProductDetails(context, intent, (UnionCallback<String>) callback);
                        break;
                    case "GUEST_LOGIN":
                        guestLogin(context, (UnionCallback<UnionUserInfo>) callback);
                        break;
                    case "SET_PAY_SUCCESS_LISTENER":
                        handlePayNotify(context, intent, callback);
                        break;
                    default:
                        // Every other action, including OPEN_BIND_THIRD_PLATFORM_DIALOG and the
                        // SHOW_ALERT_DIALOG built in interceptMessages, goes straight to the SDK
                        // with the usual code mapping.
                        forwardExtraAction(context, intent, callback);
                        break;
                }
            } catch (ClassCastException e) {
                // A ClassCastException thrown while dispatching is reported as -6 with no data.
                callback.callback(-6, null);
            }

        }
        return true;
    }

    private void setUnionCallbackListener(Context context, final UnionCallback<String> callback) {
        // Only an Activity context registers the listener. Otherwise the caller gets -2, and any
        // listener stored earlier is kept.
        if (context instanceof Activity) {
            unionCallbackListener = callback;
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    private void guestLogin(final Context context, final UnionCallback<UnionUserInfo> callback) {
        // The context is cast to Activity without a check. On success the stored user is updated
        // first, so the inherited userInfo field passed back reflects the guest account.
        NdOverseasSdk.guestLogin((Activity) context, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo data) {
                if (code == 0 && data != null) {
                    updateUserInfo(context, data);
                    callback.callback(0, userInfo);
                } else {
                    callback.callback(-2, null);
                }
            }
        });

    }

    private void openWebTokenDialog(Context context, Intent intent, final UnionCallback<String> callback) {
        if (context instanceof Activity) {
            String url = intent.getStringExtra("url");
            String gameParam = intent.getStringExtra("gameParam");
            NdOverseasSdk.openWebTokenDialog((Activity) context, url, gameParam, new NdCallbackListener<String>() {
                @Override
                public void callback(int code, String data) {
                    // Only SDK code 0 counts as success; every other code becomes -2. In both
                    // cases the SDK's data string is passed through unchanged.
                    if (code == 0) {
                        callback.callback(0, data);
                    } else {
                        callback.callback(-2, data);
                    }

                }
            });
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }
    }

    private void getThirdPlatformType(UnionCallback<String> callback) {
        Platform thirdPlatform = NdOverseasSdk.getThirdPlatform();
        // The platform code is returned as text, with -1 when no third-party platform is active.
        // The union code is always 0.
        int type = thirdPlatform != null ? thirdPlatform.getCode() : -1;
        callback.callback(0, String.valueOf(type));
    }

    private void getProductDetails(Context context, Intent intent, final UnionCallback<String> callback) {
        // Reuses forwardExtraAction, then reshapes the SDK's product list into one JSON object
        // keyed by product id, for example {"gem1":{"localizedTitle":...,"localizedPrice":...}}.
        forwardExtraAction(context, intent, new UnionCallback<List<NdProductDetail>>() {
            @Override
            public void callback(int code, List<NdProductDetail> data) {
                if (callback != null) {
                    JSONObject json = new JSONObject();
                    if (data != null && !data.isEmpty()) {
                        for (NdProductDetail item : data) {
                            // A product that fails to serialise is skipped and the rest are kept.
                            // A null or empty list produces "{}".
                            try {
                                JSONObject priceInfo = new JSONObject();
                                priceInfo.put("localizedTitle", item.getTitle());
                                priceInfo.put("localizedDescription", item.getDescription());
                                priceInfo.put("localizedPrice", item.getPrice());
                                priceInfo.put("localizedCurrencyCode", item.getPriceCurrencyCode());
                                json.put(item.getProductId(), priceInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The SDK result code is not looked at here, so the caller always gets 0, even
                    // when the list came back empty.
                    callback.callback(0, json.toString());
                }
            }
        });

    }

    private <T> void handlePayNotify(final Context context, Intent intent, final UnionCallback<T> callback) {
        // Forwards the action to the SDK, then records the payment notification for analytics
        // under the current account id, or "" when no user is stored.
        forwardExtraAction(context, intent, new UnionCallback<T>() {
            @Override
            public void callback(int code, T data) {
                if (callback != null) {
                    String accountId;
                    if (OverseasSdkImpl.this.getUserInfo() != null) {
                        accountId = OverseasSdkImpl.this.getUserInfo().accountId;
                    } else {
                        accountId = "";
                    }
                    // Only success reaches the caller, as 1001. A failure is logged but the
                    // caller's callback is not invoked. data is cast to String for logging, so
                    // this path expects string payloads.
                    if (code == 0) {
                        callback.callback(1001, data);
                        AnalyHelper.logPayNotifySuccess(context, OverseasSdkImpl.this, accountId, (String) data);
                    } else {
                        AnalyHelper.logPayNotifyFail(context, OverseasSdkImpl.this, accountId, (String) data);
                    }
                }
            }
        });
    }

    private void showConfirmDialog(Context context, Intent intent, final UnionCallback<String> callback) {

        if (context instanceof Activity) {
            // The intent, which carries the title, content and button texts, goes to the SDK
            // unchanged. Code 0 becomes 0 and any other code becomes -1; neither passes data back.
            NdOverseasSdk.extraAction((Activity) context, intent, new NdCallbackListener<String>() {
                @Override
                public void callback(int code, String data) {
                    if (code == 0) {
                        if (callback != null) {
                            callback.callback(0, null);
                        }
                    } else {
                        if (callback != null) {
                            callback.callback(-1, null);
                        }
                    }
                }
            });
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }

    }

    @Override
    protected void initChannel(Context context, JSONObject config, UnionCallback<String> callback) {
        try {
            // A missing ndAppId throws JSONException. The caller then gets -3 and neither SDK
            // listener below is registered.
            chargeAppId = config.getString("ndAppId");
            // Success is reported before the listeners are installed. This causes no gap, since
            // both listeners read unionCallbackListener only when their events fire.
            callback.callback(0, null);
            NdOverseasSdk.setRegisterListener(new OnRegisterListener() {
                @Override
                public void onRegister() {
                    // Reads unionCallbackListener when the event fires, so the listener can be
                    // registered after init.
                    if (unionCallbackListener != null) {
                        unionCallbackListener.callback(1000, null);
                    }
                }
            });
            NdOverseasSdk.setOnSwitchListener(new OnSwitchListener() {
                @Override
                public void onSwitch(NdUserInfo ndUserInfo) {
                    // Updates the stored user, with or without a listener, before notifying, so
                    // getUserInfo already reflects the switched account.
                    updateUserInfo(context, ndUserInfo);
                    if (unionCallbackListener != null) {
                        unionCallbackListener.callback(1002, buildUserInfoJson(ndUserInfo));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.callback(-3, null);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
    }

    private <T> void forwardExtraAction(final Context context, final Intent intent, final UnionCallback<T> callback) {
        // The action is read now, while the request is made, because the same intent may be
        // modified later (thirdPlatformType, activityDetail) before the asynchronous callback
        // runs.
        final String action = intent.getAction();
        NdOverseasSdk.extraAction(context, intent, new NdCallbackListener<T>() {
            @Override
            public void callback(int ndCode, T data) {
                // Two cases may earn an activity reward: verification success (103) for
                // OPEN_THIRD_PLATFORM_INFO and bind success (105) for
                // OPEN_BIND_THIRD_PLATFORM_DIALOG. All other results skip to the plain code
                // mapping below.
                if ("OPEN_THIRD_PLATFORM_INFO".equals(action) && ndCode == 103
                        || "OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action) && ndCode == 105) {
                    // 验证或绑定成功后处理活动奖励
                    String receipt = "";
                    int thirdType = 0;
                    // Expects data shaped like
                    // {"thirdType":n,"activityReceipt":"{\"ReceiptContent\":...}"}. If parsing
                    // fails, receipt stays "" and thirdType stays 0.
                    try {
                        JSONObject jo = new JSONObject(data.toString());
                        thirdType = jo.optInt("thirdType", 0);
                        JSONObject jsonReceipt = new JSONObject(jo.optString("activityReceipt"));
                        receipt = jsonReceipt.optString("ReceiptContent");
                    } catch (Exception ignored) {
                    }
                    // On binding, thirdType is stored in the intent so fetchActivityDetail can
                    // send it as businessRule. showThirdPlatformInfo then decides between a reward
                    // order and a plain bind result (4) with the original SDK data.
                    if (!"OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                        // 绑定
                        intent.putExtra("thirdPlatformType", thirdType);
                        showThirdPlatformInfo(context, intent, receipt, data.toString(),
                                (UnionCallback<String>) callback);
                        return;
                    } else if (!TextUtils.isEmpty(receipt)) {
                        // 验证
                        createActivityOrder(context, intent, receipt, (UnionCallback<String>) callback);
                        return;
                    }
                }
                // Maps SDK codes onto union codes: 0→0, 103 verified→5, 104 unbound→6, 105
                // bound→4, anything else→-2. Each of the three account results also shows a toast.
                if (ndCode == 0) {
                    callback.callback(0, data);
                } else if (ndCode == 103) {
                    NdToast.showToast(context, R.string.nd_uin_verify_success);
                    callback.callback(5, data);
                } else if (ndCode == 104) {
                    NdToast.showToast(context, R.string.nd_uin_un_bind_success);
                    callback.callback(6, data);
                } else if (ndCode == 105) {
                    NdToast.showToast(context, R.string.nd_uin_bind_success);
                    callback.callback(4, data);
                } else {
                    callback.callback(-2, data);
                }
            }
        });
    }

    private void openUserCenter(final Context context, final UnionCallback<String> callback) {

        if (context instanceof Activity) {
            NdOverseasSdk.openUserCenter((Activity) context, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo data) {
                    // User-center results that carry user data update the stored user before
                    // notifying. 101 becomes 2 and 102 becomes 3, both with user JSON. 100 becomes
                    // 4 with the bound platform type. Null data or any other code becomes -2.
                    if (data != null) {
                        if (code == 101) {
                            updateUserInfo(context, data);
                            callback.callback(2,
                                    buildUserInfoJson(data));
                        } else if (code == 102) {
                            updateUserInfo(context, data);
                            callback.callback(3,
                                    buildUserInfoJson(data));
                        } else if (code == 100) {
                            updateUserInfo(context, data);
                            callback.callback(4,
                                    getBindPlatformJson(data));
                        } else {
                            callback.callback(-2, null);
                        }
                    } else {
                        callback.callback(-2, null);
                    }
                }
            });
        } else {
            callback.callback(-2, "context no instanceof Activity");
        }

    }

    private void getThirdPlatformOpenId(UnionCallback<String> callback) {
        String openId = NdOverseasSdk.getThirdPlatformOpenId();
        // The open id is passed through as is, possibly null, always with code 0.
        callback.callback(0, openId);
    }

    /**
     * Serves two flows. Called from extraAction, it fetches the activity detail before the SDK
     * screen opens. Called from forwardExtraAction after a bind succeeds, it decides whether that
     * bind earns a reward.
     */
    private void showThirdPlatformInfo(final Context context, final Intent intent, final String receipt,
                                       final String data, final UnionCallback<String> callback) {
        fetchActivityDetail(context, intent, new ActivityDetailCallback() {
            @Override
            public void onSuccess(String activityDetail) {
                String action = intent.getAction();
                // The detail travels to the SDK as an intent extra. forwardExtraAction then
                // handles the screen's result, including a later 103 that may create an order.
                if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                    intent.putExtra("activityDetail", activityDetail);
                    forwardExtraAction(context, intent, callback);
                } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                    // A reward order is made only when the bind produced a receipt and the
                    // activity is running for this user. Otherwise the result is a plain bind
                    // success (4) with the SDK's original data. For any other action the caller's
                    // callback is not invoked.
                    if (TextUtils.isEmpty(receipt) || !isActivityAvailable(activityDetail)) {
                        NdToast.showToast(context, R.string.nd_uin_bind_success);
                        callback.callback(4, data);
                    } else {
                        createActivityOrder(context, intent, receipt, callback);
                    }
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A failed detail lookup ends both flows with -5 and "". In the verify flow this
                // means the SDK screen is never opened.
                NdToast.showToast(context, R.string.nd_uin_get_activity_detail_faild);
                callback.callback(-5, "");
            }
        });

    }

    private void fetchActivityDetail(final Context context, Intent intent, final ActivityDetailCallback callback) {
        String accountId = "";
        if (userInfo != null) {
            accountId = userInfo.accountId;
        }
        // Set by forwardExtraAction in the bind flow; it defaults to "0" when missing.
        String businessRule = String.valueOf(intent.getIntExtra("thirdPlatformType", 0));
        String activityExtra = intent.getStringExtra("activityExtra");
        String actCode = "";
        try {
            // A missing or malformed activityExtra leaves actCode as "" instead of aborting the
            // request.
            JSONObject jsonObject = new JSONObject(activityExtra);
            actCode = jsonObject.optString("ActCode");
        } catch (Exception ignored) {
        }

        String url = getNewApiHost() + "/jsdk/act/detial";
        Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);
        params.put("appId", getAppId());
        params.put("platformId", String.valueOf(getChargePlatform()));
        params.put("actCode", actCode);
        params.put("businessRule", businessRule);
        // The sign entry is added last so that getSignParam sees only the other five entries. The
        // resulting string is MD5-hashed, then passed through RSAHelper.encipher.
        params.put("sign", RSAHelper.encipher(Md5Utils.md5(StringUtils.getSignParam(params, true))));

        // The dialog is cancelable, and the response callback dismisses it whatever the outcome.
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(context)
                .setCancelable(true).setCancelOutside(true).create();
        loadingDialog.show();
        UnionRequest.postAsync(url, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                int resultCode = 0;
                loadingDialog.dismiss();
                LogUtils.d("code=" + code + ";data=" + data);
                // Success requires both transport code 0 and a body whose "code" is 1. data is
                // then replaced by the body's "msg" so the error report holds the server message
                // and not the raw body.
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        resultCode = jsonObject.optInt("code", 0);
                        data = jsonObject.optString("msg", "");
                        if (resultCode == 1) {
                            // getJSONObject throws when "data" is absent or not an object. The
                            // catch below then sends that case down the error path.
                            jsonObject = jsonObject.getJSONObject("data");
                            callback.onSuccess(jsonObject != null ? jsonObject.toString() : "");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every failure is reported as an onException message carrying the transport code,
                // the server code and the message, plus the user id when a user is stored. The
                // callback then gets -5.
                Bundle bundle = new Bundle();
                bundle.putString("error", "获取活动详情\ncode:" + code + "#resultCode:" + resultCode + "#msg:" + data);
                bundle.putString("category", "");
                UnionUserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    bundle.putString("userId", userInfo.accountId);
                }
                sendMessage(context, "onException", bundle, null);
                callback.onError(-5, "");
            }
        });
    }

    private void createActivityOrder(final Context context, final Intent intent, final String receipt,
                                     final UnionCallback<String> callback) {
        String accountId = "";
        if (userInfo != null) {
            accountId = userInfo.accountId;
        }
        // timeSpan is in seconds, and the nonce is a fresh random UUID on each call.
        String timeSpan = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = UUID.randomUUID().toString();
        String customData = intent.getStringExtra("customData");
        String payDataExt = intent.getStringExtra("payDataExt");


        String activityExtra = intent.getStringExtra("activityExtra");
        String actCode = "";
        String serverId = "";
        String roleId = "";
        String productId = "";
        String amount = "";
        String packageName = "";
        try {
            // Order details come from the game-supplied activityExtra JSON, where ItemId becomes
            // productId. Missing keys or an unparseable string leave those fields as "".
            JSONObject jsonObject = new JSONObject(activityExtra);
            actCode = jsonObject.optString("ActCode");
            serverId = jsonObject.optString("ServerId");
            roleId = jsonObject.optString("RoleId");
            productId = jsonObject.optString("ItemId");
            amount = jsonObject.optString("Amount");
            packageName = jsonObject.optString("PackageName");
        } catch (Exception ignored) {
        }
        // Falls back to the app's own package name when activityExtra does not supply one.
        if (TextUtils.isEmpty(packageName)) {
            packageName = DeviceUtils.getPackageName(context);
        }
        String osVersion = DeviceUtils.getFirmwareVersion();
        String mobileModel = DeviceUtils.getDeviceMode();
        String platformVersion = getPlatformSdkVersion(context);

        String url = getNewApiHost() + "/jsdk/act/createOrder";
        Map<String, String> params = new HashMap<>();
        params.put("osType", "2");
        params.put("appId", getAppId());
        params.put("platformId", String.valueOf(getChargePlatform()));
        params.put("serverId", serverId);
        params.put("roleId", roleId);
        params.put("productId", productId);
        params.put("customData", customData);
        params.put("timeSpan", timeSpan);
        params.put("amount", amount);
        params.put("accountId", accountId);
        params.put("actCode", actCode);
        params.put("nonce", nonce);
        params.put("activityCredential", receipt);
        params.put("packageName", packageName);
        params.put("platformSdkVersion", platformVersion);
        params.put("osVersion", osVersion);
        params.put("mobileModel", mobileModel);
        params.put("payDataExt", payDataExt);
        // Signed the same way as in fetchActivityDetail: computed over every other entry, then
        // inserted last.
        params.put("sign", RSAHelper.encipher(Md5Utils.md5(StringUtils.getSignParam(params, true))));
        UnionRequest.postAsync(url, params, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {

                int resultCode = 0;
                Log.d("ND_SDKImpl", "code=" + code + ";data=" + data);
                String action = intent.getAction();
                // A confirmed order (transport 0 and body code 1) upgrades the result: 8 for a
                // verification reward and 7 for a binding reward, each with a reward toast.
                if (code == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        resultCode = jsonObject.optInt("code", 0);
                        data = jsonObject.optString("msg", "");
                        if (resultCode == 1) {
                            int resultType = 0;
                            if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                                resultType = 8;
                                NdToast.showToast(context, R.string.nd_uin_verify_success_with_reward);
                            } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                                resultType = 7;
                                NdToast.showToast(context, R.string.nd_uin_bind_success_with_reward);
                            }
                            callback.callback(resultType, "");
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A failed order is reported as an onException message, but the verification or
                // binding itself has already succeeded. The caller therefore still gets the plain
                // result, 5 for verify or 4 for bind, with the matching toast.
                Bundle bundle = new Bundle();
                bundle.putString("error", "创建活动订单失败\ncode:" + code + "#resultCode:" + resultCode + "#msg:" + data);
                bundle.putString("category", "");
                UnionUserInfo userInfo = getUserInfo();
                if (userInfo != null) {
                    bundle.putString("userId", userInfo.accountId);
                }
                sendMessage(context, "onException", bundle, null);

                // For an action that is neither verify nor bind, both outcomes report 0.
                int resultType = 0;
                if ("OPEN_THIRD_PLATFORM_INFO".equals(action)) {
                    resultType = 5;
                    NdToast.showToast(context, R.string.nd_uin_verify_success);
                } else if ("OPEN_BIND_THIRD_PLATFORM_DIALOG".equals(action)) {
                    resultType = 4;
                    NdToast.showToast(context, R.string.nd_uin_bind_success);
                }
                callback.callback(resultType, "");
            }
        });
    }

    /**
     * True only when activitystatus and userActivityStatus are both 1 and the current time lies
     * strictly between startTime and endTime. With start 100, end 200 and systemCurrentTime 150 it
     * is true; at 200 it is false. Unparseable JSON gives false.
     */
    private boolean isActivityAvailable(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            int status = jsonObject.optInt("activitystatus", 0);
            long startTime = jsonObject.optLong("startTime", 0);
            long endTime = jsonObject.optLong("endTime", 0);
            int userStatus = jsonObject.optInt("userActivityStatus", 0);
            long systemCurrentTime = jsonObject.optLong("systemCurrentTime", 0);

            if (status == 1) {
                // The server's time is preferred. The device clock in milliseconds is used only
                // when the field is missing or 0.
                if (0 == systemCurrentTime) {
                    systemCurrentTime = System.currentTimeMillis();
                }
                if (systemCurrentTime > startTime && systemCurrentTime < endTime
                        && userStatus == 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds {"thirdPlatformType":n} for the user-center bind result, or returns "" if building it
     * fails.
     */
    private String getBindPlatformJson(NdUserInfo data) {
        String json = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("thirdPlatformType", data.getBindThirdPlatformType());
            json = jsonObject.toString();
        } catch (Exception ignored) {
        }
        return json;
    }

    @Override
    public UnionUserInfo getUserInfo() {
        return super.getUserInfo();
    }

    @Override
    protected <T> boolean interceptMessages(Context context, String type, Bundle data, UnionCallback<T> callback) {
        boolean result = true;
        // Both dialog message types are turned into intents and handled by extraAction. For these
        // two types the method returns true whatever the dialog result; all other types are left
        // to the base class.
        if ("show_confirm_dialog".equals(type)) {
            Intent intent = new Intent("SHOW_CONFIRM_DIALOG");
            intent.putExtra("title", data.getString("title"));
            intent.putExtra("content", data.getString("content"));
            intent.putExtra("cancelText", data.getString("cancelText"));
            intent.putExtra("confirmText", data.getString("confirmText"));
            extraAction(context, intent, callback);
        } else if ("show_alert_dialog".equals(type)) {
            Intent intent = new Intent("SHOW_ALERT_DIALOG");
            intent.putExtra("title", data.getString("title"));
            intent.putExtra("content", data.getString("content"));
            intent.putExtra("confirmText", data.getString("confirmText"));
            extraAction(context, intent, callback);
        } else {
            result = super.interceptMessages(context, type, data, callback);
        }
        return result;
    }

    @Override
    public <T> void sendMessage(Context context, String actionType, Bundle data, UnionCallback<T> callback) {
        super.sendMessage(context, actionType, data, callback);

    }

    /**
     * Login, logout and account switching are handed to the base class's SDK helpers without any
     * extra handling here.
     */
    @Override
    public void platformLogin(Context context, UnionCallback<UnionUserInfo> callback) {
        ndSdkLogin(context, callback);

    }

    @Override
    public void platformPay(final Context context,
                            UnionPayInfo payInfo,
                            final UnionOrderInfo orderInfo,
                            final UnionCallback<String> callback) {
        NdPayInfo ndPayInfo = new NdPayInfo();
        ndPayInfo.setProductId(payInfo.productId);       //商品id
        ndPayInfo.setCurrency(payInfo.currency);  //货币
        // Price, amount and count are narrowed to int. Price and count are kept in range by
        // checkPayInfo; the same price is also sent as the original price.
        ndPayInfo.setProductPrice((int) payInfo.price);         //商品价格
        ndPayInfo.setProductAmount((int) payInfo.amount);
        ndPayInfo.setProductOrginalPrice((int) payInfo.price);  //商品原价
        ndPayInfo.setProductCount((int) payInfo.count);         //商品数量
        ndPayInfo.setCooOrderSerial(orderInfo.orderId);
        ndPayInfo.setPayDescription(payInfo.description); //商品描述
        ndPayInfo.setRegion(payInfo.region);           //当前地区
        ndPayInfo.setProductName(payInfo.productName);           //商品名称
        ndPayInfo.setServerId(payInfo.serverId);
        ndPayInfo.setRoleId(payInfo.roleId);
        ndPayInfo.setNotifyUrl(orderInfo.payNotifyUrl);
        ndPayInfo.setCustomData(payInfo.extra);
        UnionUserInfo userInfo = getUserInfo();
        String uin = null;
        NdUserInfo currentUserInfo = NdOverseasSdk.getUserInfo();
        if (currentUserInfo != null) {
            uin = currentUserInfo.getUin();
        }
        // Payment goes ahead only when no account id is stored or it equals the SDK's current uin.
        // A missing SDK user counts as a mismatch, which is answered with -2.
        if (userInfo != null && userInfo.accountId != null && !userInfo.accountId.equals(uin)) {
            NdToast.showToast(context, R.string.nd_union_error_account_id_incorrect);
            callback.callback(-2, context.getString(R.string.nd_union_error_account_id_incorrect));
            return;
        }
        // The context is cast to Activity without a check. The SDK's result text is set as the
        // callback message before any result code is delivered.
        NdOverseasSdk.pay((Activity) context, ndPayInfo, new NdPayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int resultCode, String resultString) {
                callback.setMessage(resultString);
                // Success and Cancel return the union order id, with 0 and -1. Any other state
                // returns -2 with the SDK's result text.
                switch (payState) {
                    case Success:
                        callback.callback(0, orderInfo.orderId);
                        break;
                    case Cancel:
                        callback.callback(-1, orderInfo.orderId);
                        break;
                    default:
                        callback.callback(-2, resultString);
                        break;
                }
            }
        });
    }

    @Override
    public void logout(Context context) {
        ndSdkLogout(context);
    }

    @Override
    public void switchAccount(Context context, UnionCallback<UnionUserInfo> callback) {
        ndSdkSwitchAccount(context, callback);
    }
}
