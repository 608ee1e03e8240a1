/*
 * Abstract channel SDK built on the overseas account SDK: init reads ChannelConfig.json from
 * assets, starts analytics, hands the config to the subclass's initChannel, and only when the
 * channel succeeds and depNdSdk is on also initialises NdOverseasSdk. The ndSdkEnabled flag set
 * there gates every later call into NdOverseasSdk, from lifecycle forwarding to login, account
 * switching and logout. Login results are copied into the shared userInfo, whose platform value
 * decides which app id getAppId returns. A redeem-exchange intent routed through extraAction is
 * signed and posted to the server.
 */
package com.nd.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.paysdk.utils.Md5Utils;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.union.BaseSDK;
import com.nd.union.UnionCallback;
import com.nd.union.gamesdk.impl.BuildConfig;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;
import com.nd.union.util.UnionTool;
import com.nd.union.view.LoadingDialog;
import com.nd.union.view.UnionToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通行证海外版SDK接入基类
 */
public abstract class NdOverseasUnionSdk extends BaseSDK {
    /**
     * Set only by init from the "depNdSdk" config key and false until then, so lifecycle hooks,
     * login, switch and logout called before init never reach NdOverseasSdk.
     */
    protected boolean ndSdkEnabled;

    @Override
    public final void init(final Context context, final UnionCallback<Void> callback) {
        JSONObject jsonObject;
        try {
            // A missing or malformed ChannelConfig.json reports -3 and returns before analytics or
            // channel init run, leaving ndSdkEnabled at its previous value.
            jsonObject = new JSONObject(UnionTool.readAssets(context, "ChannelConfig.json"));
            // Config can only switch debug on: if debug is already true it is kept, otherwise the
            // "debug" key (default false) decides.
            if (!debug) {
                setDebug(jsonObject.optBoolean("debug", false));
            }
            this.ndSdkEnabled = jsonObject.optBoolean("depNdSdk", false);
        } catch (Exception e) {
            LogUtils.e("集成SDK初始化失败：" + e.getMessage());
            callback.setMessage(e.getMessage());
            callback.callback(-3, null);
            return;
        }

        //初始化统计SDK
        Bundle sendMsgPar = new Bundle();
        sendMsgPar.putBoolean("debug", debug);
        sendMsgPar.putBoolean("overseas", true);
        sendMsgPar.putString("sdkVersion", getPlatformSdkVersion(context));
        // Analytics is initialised before the channel so it receives the debug and version values
        // already settled from the config.
        sendMessage(context, "initNdAnalytics", sendMsgPar, null);

        //初始化第三方渠道SDK
        initChannel(context, jsonObject, new UnionCallback<String>() {
            @Override
            public void callback(int code, String msg) {
                // setFcmParam is sent only when the channel succeeded; getAppId here usually
                // yields chargeAppId because no overseas login has stored a user yet.
                if (code == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("appId", getAppId());
                    bundle.putInt("platformId", getChargePlatform());
                    sendMessage(context, "setFcmParam", bundle, null);
                }

                // With the overseas SDK on, success needs both channel code 0 and a true
                // initNdOverseasSdk, and any failure becomes -2 carrying the channel's message;
                // with it off the channel's own code and message pass straight through.
                if (ndSdkEnabled) {
                    //初始化通行证海外版SDK
                    if (code == 0 && initNdOverseasSdk(context, jsonObject)) {
                        callback.callback(0, null);
                    } else {
                        callback.setMessage(msg);
                        callback.callback(-2, null);
                    }
                } else {
                    callback.setMessage(msg);
                    callback.callback(code, null);
                }
            }
        });
    }

    @Override
    public void onStart(Activity activity) {
        if (ndSdkEnabled) {
            NdOverseasSdk.onStart(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        if (ndSdkEnabled) {
            NdOverseasSdk.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (ndSdkEnabled) {
            NdOverseasSdk.onPause(activity);
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onStop(Activity activity) {
        if (ndSdkEnabled) {
            NdOverseasSdk.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (ndSdkEnabled) {
            NdOverseasSdk.onDestroy(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (ndSdkEnabled) {
            NdOverseasSdk.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    @Override
    protected String getApiHost() {
        // Debug builds talk plain HTTP to a local-network host; otherwise the HTTPS production
        // host is used.
        return debug ? "http://192.168.182.146:8087" : "https://sdk-api.example/";
    }

    @Override
    protected String getNewApiHost() {
        return debug ? "http://192.168.182.146:8122" : "https://sdk-api-new.example";
    }

    @Override
    public final String getPlatformSdkVersion(Context context) {
        // Taken from the build config, so the context argument is ignored.
        return BuildConfig.SDK_VERSION;
    }

    @Override
    public String getSubChannel() {
        return BuildConfig.PLATFORM_NAME;
    }

    @Override
    public String getPlatformId() {
        return String.valueOf(BuildConfig.CHANNEL_PLATFORM);
    }

    @Override
    protected int getChargePlatform() {
        return BuildConfig.CHANNEL_PLATFORM;
    }

    @Override
    protected int getRealNameStatus() {
        return 0;
    }

    @Override
    public void exitGame(Context context, UnionCallback<Boolean> callback) {
        // Reports code 0 with false at once, without asking the overseas SDK anything.
        callback.callback(0, false);
    }

    @Override
    protected void platformPostRoleInfo(Context context, String action, UnionRoleInfo roleInfo) {

    }

    /**
     * The context must be an Activity or the cast throws; success needs code 0 and non-null data,
     * and the callback then receives the shared userInfo just refreshed by updateUserInfo, while
     * any other outcome, including a disabled SDK, gives -2 with null.
     */
    protected void ndSdkSwitchAccount(final Context context, final UnionCallback<UnionUserInfo> callback) {
        if (ndSdkEnabled) {
            NdOverseasSdk.switchAccount((Activity) context, new NdCallbackListener<NdUserInfo>() {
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
        } else {
            callback.callback(-2, null);
        }
    }

    @Override
    public <T> boolean extraAction(Context context, Intent intent, UnionCallback<T> callback) {
        // The base class gets first refusal; only an intent it declines and whose action is
        // REDEEN_EXCHANGE is handled here, and the caller's callback is then assumed to take a
        // String.
        if (!super.extraAction(context, intent, callback)) {
            if ("REDEEN_EXCHANGE".equals(intent.getAction())) {
                handleRedeemExchange(context, intent, (UnionCallback<String>) callback);
                return true;
            }
            return false;
        }
        return true;
    }

    private void handleRedeemExchange(final Context context, Intent intent, final UnionCallback<String> callback) {
        // Without a logged-in user the request is still sent, with an empty accountId.
        String userId = "";
        if (userInfo != null)
            userId = userInfo.accountId;

        String serverId = intent.getStringExtra("serverId");
        String imei = DeviceUtils.getImei(context);
        String wareType = intent.getStringExtra("wareType");
        String customData = intent.getStringExtra("customData");
        Map<String, String> params = new HashMap<>();
        params.put("appId", getAppId());
        params.put("platformId", String.valueOf(getChargePlatform()));
        params.put("accountId", userId);
        params.put("serverId", serverId);
        params.put("deviceCode", imei);
        params.put("wareType", wareType);
        params.put("customData", customData);
        params.put("language", String.valueOf(LanguageHelper.getLanguageCode(context)));
        // The signature is built from the other eight fields before "sign" is added, so it never
        // covers itself; the MD5 digest of that string is then passed through RSAHelper.encipher.
        String signStr = StringUtils.getSignParam(params, true);
        String sign = RSAHelper.encipher(Md5Utils.md5(signStr));
        params.put("sign", sign);

        // Cancelable by the user, but the callback dismisses it on every result, so it never
        // outlives the request.
        final LoadingDialog loadingDialog = new LoadingDialog.Builder(context).setCancelable(true).setCancelOutside(true).create();
        loadingDialog.show();

        // Copied into a final local so the anonymous callback below can report it.
        final String finalUserId = userId;
        postAsyncInfo(context, "/jsdk/redeen/exchange", true, params, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                if (code == 0) {
                    callback.callback(0, null);
                } else {
                    // On failure the server code and message go to the analytics "onException"
                    // channel before the caller gets -2 with that message.
                    Bundle bundle = new Bundle();
                    bundle.putString("error", "兑换码验证发奖失败\n" + "code:" + code + "#msg:" + getMessage());
                    bundle.putString("category", "");
                    bundle.putString("userId", finalUserId);
                    sendMessage(context, "onException", bundle, null);
                    callback.callback(-2, getMessage());
                }
                // The toast runs on both paths, so a success also shows whatever message the
                // server returned.
                UnionToast.showToast(context, getMessage());
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected String getChargeAppId() {
        return chargeAppId;
    }

    @Override
    public String getAppId() {
        // Users stamped by updateUserInfo carry CHANNEL_PLATFORM and get the overseas SDK's
        // ndAppId; a null user or one from another platform gets chargeAppId.
        UnionUserInfo user = getUserInfo();
        if (user != null && user.platform == BuildConfig.CHANNEL_PLATFORM) {
            return ndAppId;
        } else {
            return chargeAppId;
        }
    }

    @Override
    public void setDebug(boolean debug) {
        // Unlike the config path in init, this setter can also switch debug off.
        this.debug = debug;
    }

    //第三方SDK具体实例
    protected abstract void initChannel(Context context, JSONObject config, UnionCallback<String> callback);

    //SDK初始化成功后的钩子，子类可以实现。
    protected void onConfigLoaded(Context context, JSONObject config) {
    }

    //充值使用的appId
    protected String chargeAppId;
    //通行证SDK的appId
    private String ndAppId;


    /**
     * Same contract as ndSdkSwitchAccount: an Activity context is required, success returns the
     * refreshed shared userInfo, and every failure or a disabled SDK gives -2 with null.
     */
    protected void ndSdkLogin(final Context context, final UnionCallback<UnionUserInfo> callback) {
        if (ndSdkEnabled) {
            NdOverseasSdk.login((Activity) context, new NdCallbackListener<NdUserInfo>() {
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
        } else {
            callback.callback(-2, null);
        }
    }

    protected void updateUserInfo(Context context, NdUserInfo data) {
        // The existing object is reused when present, so any fields not set below keep their
        // earlier values.
        if (userInfo == null)
            userInfo = new UnionUserInfo();

        userInfo.accountId = data.getUin();
        userInfo.token = data.getSessionId();
        // Stamping this platform is what makes getAppId return ndAppId for this user.
        userInfo.platform = BuildConfig.CHANNEL_PLATFORM;
    }

    protected String buildUserInfoJson(NdUserInfo data) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("accountId", data.getUin());
            obj.put("token", data.getSessionId());
            obj.put("platform", BuildConfig.CHANNEL_PLATFORM);
            return obj.toString();
        } catch (Exception e) {
        }
        // Reached only when a JSON put throws, giving an empty string instead of an exception.
        return "";
    }

    protected void ndSdkLogout(Context context) {
        // Cleared even when the overseas SDK is disabled, so getAppId falls back to chargeAppId
        // afterwards.
        userInfo = null;
        if (ndSdkEnabled) {
            NdOverseasSdk.logout((Activity) context);
        }
    }

    /**
     * Turns [{"layoutName":"a","values":[{"id":"x","text":"y"}]}] into a map of "a" to
     * [["x","y"]]; a null array gives an empty map, a repeated layoutName keeps the last entry,
     * missing id or text become "", and an entry without "values" throws inside the try so the
     * whole result is null.
     */
    private Map<String, String[][]> parseCustomerTexts(JSONArray customerText) {
        Map<String, String[][]> map = null;
        try {
            map = new HashMap<>();
            if (customerText != null) {
                for (int i = 0; i < customerText.length(); i++) {
                    JSONObject jsonObject = customerText.getJSONObject(i);
                    String layoutName = jsonObject.optString("layoutName");
                    JSONArray values = jsonObject.optJSONArray("values");
                    String[][] texts = new String[values.length()][2];

                    for (int j = 0; j < values.length(); j++) {
                        JSONObject entity = values.optJSONObject(j);
                        texts[j][0] = entity.optString("id");
                        texts[j][1] = entity.optString("text");
                    }

                    map.put(layoutName, texts);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            map = null;
        }
        return map;
    }

    /**
     * 初始化通行证海外版SDK
     */
    private boolean initNdOverseasSdk(Context context, JSONObject config) {
        // Any exception below, from a missing key to a bad number, is caught and turned into
        // false, which init reports as -2.
        boolean result;
        try {
            NdAppInfo appInfo = new NdAppInfo();
            // ndAppId and ndAppKey are required because getString throws when they are absent;
            // ndAppId is stored before parsing, so it stays set even when it is not a valid
            // integer and parseInt throws.
            ndAppId = config.getString("ndAppId");
            appInfo.setAppId(Integer.parseInt(ndAppId));
            appInfo.setAppKey(config.getString("ndAppKey"));

            appInfo.setDebug(debug);
            appInfo.setShowThirdLogin(config.optBoolean("showThirdLogin", true));
            appInfo.setShowBindEmailAlert(config.optBoolean("showBindAlert", false));
            appInfo.setShowGuestLogin(config.optBoolean("showGuestLogin", false));
            appInfo.setDefaultGuestLogin(config.optBoolean("defaultGuestLogin", false));
            appInfo.setShowFastLoginList(config.optBoolean("showFastLoginList", false));
            // The config value is an index into the enum's declaration order, so 0 picks the first
            // constant and an out-of-range index throws and fails init.
            appInfo.setMainLoginType(MainLoginType.values()[config.optInt("mainLoginType", 0)]);
            appInfo.setShowOfficialLogo(config.optBoolean("showOfficialLogo", false));
            appInfo.setShowPrivacyAgree(config.optBoolean("showPrivacyAgree", true));
            appInfo.setShowLoginCloseIcon(config.optBoolean("showLoginCloseIcon", false));

            String theme = config.optString("theme", "");
            // An empty or missing theme leaves the SDK's default in place.
            if (!TextUtils.isEmpty(theme)) {
                appInfo.setTheme(theme);
            }

            appInfo.setLite(config.optBoolean("lite", false));
            appInfo.setShowConfirmBeforeBind(config.optBoolean("showConfirmBeforeBind", true));
            appInfo.setShowNonGuestBindDialog(config.optBoolean("showNonGuestBindDialog", true));
            appInfo.setShowGuestScreenshot(config.optBoolean("showGuestScreenshot", true));
            appInfo.setShowGuestPayConfirmDialog(config.optBoolean("showGuestPayConfirmDialog", true));
            appInfo.setShowLoginInfoInUserCenter(config.optBoolean("showLoginInfoInUserCenter", true));

            if (config.optBoolean("showBindThirdGift", false)) {
                // getIdentifier returns 0 when the drawable is not packaged, and the thrown
                // exception is caught below, so enabling this flag without the image makes init
                // fail.
                int bindGiftRes = context.getResources().getIdentifier("nd_bind_third_item_gift", "drawable", context.getPackageName());
                if (bindGiftRes > 0 ) {
                    appInfo.setBindPlatformGiftRes(bindGiftRes);
                } else {
                    throw new RuntimeException("drawable-xxxhdpi目录中缺少nd_bind_third_item_gift.png图片，请检查。");
                }
            }

            Map<String, String[][]> customerTextMap = parseCustomerTexts(config.optJSONArray("customerText"));
            // Null appears only when parsing threw; an empty map from a missing array is still
            // passed on.
            if (customerTextMap != null) {
                appInfo.setCustomerTextMap(customerTextMap);
            }

            result = NdOverseasSdk.init(context, appInfo);
            // The subclass hook runs only after NdOverseasSdk.init reports success, so it never
            // sees a half-initialised SDK.
            if (result) {
                onConfigLoaded(context, config);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
