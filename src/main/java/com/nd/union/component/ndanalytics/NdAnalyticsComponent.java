/*
 * Routes string-named actions into calls on the NdAnalytics library. sendMessage picks a private
 * handler by actionType; each handler reads its inputs from the Bundle by fixed keys and forwards
 * them. Most event handlers also attach a JSON string built by getExtra from the bundle's "extra",
 * "userId" and "userName" values. init alone builds an AnalyConfig and passes it to
 * NdAnalytics.init, taking the upload policy from the ChannelConfig.json asset and the environment
 * from bundle flags. checkEmulator is the only handler that uses the callback.
 */
package com.nd.union.component.ndanalytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.nd.analytics.sdk.NdAnalytics;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.config.PostPolicy;
import com.nd.union.UnionCallback;
import com.nd.union.component.IComponent;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.util.UnionTool;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NdAnalyticsComponent implements IComponent {
    /**
     * Asset read by init through UnionTool.readAssets; its "ndAnalyPolicy" key selects the post
     * policy.
     */
    private static final String CHANNEL_CONFIG_FILE = "ChannelConfig.json";


    @Override
    public <T> boolean sendMessage(Context context, String actionType, Bundle bundle, UnionCallback<T> callback) {
        // A switch on a String throws NullPointerException for a null actionType, so callers must
        // pass one; unknown actions reach default and do nothing. The standard-event key is
        // "onStandarEvent", which differs from the handler name, so callers must send that exact
        // text.
        switch (actionType) {
            case "initNdAnalytics":
                init(context, bundle);
                break;
            case "onLogin":
                onLogin(context, bundle);
                break;
            case "onRegister":
                onRegister(context, bundle);
                break;
            case "onEvent":
                onEvent(context, bundle);
                break;
            case "onPageViewStart":
                onPageViewStart(context, bundle);
                break;
            case "onPageViewEnd":
                onPageViewEnd(context, bundle);
                break;
            case "onPurchase":
                onPurchase(context, bundle);
                break;
            case "onException":
                onException(context, bundle);
                break;
            case "checkEmulator":
                // The cast is unchecked under erasure; whatever T is, the callback is handed a
                // Boolean.
                checkEmulator(context, (UnionCallback<Boolean>) callback);
                break;
            case "startHeart":
                startHeart(context);
                break;
            case "stopHeart":
                stopHeart(context);
                break;
            case "onStandarEvent":
                onStandardEvent(context, bundle);
                break;
            case "onLogEvent":
                onLogEvent(context, bundle);
                break;
            default:
                break;
        }
        // Every path returns false, handled or not, so the result never tells the caller whether
        // the action was recognized.
        return false;
    }

    /**
     * 初始化游戏分析
     */
    private void init(Context context, Bundle bundle) {
        AnalyConfig config = new AnalyConfig();
        try {
            // A failure to read or parse the asset lands in the catch below, which also falls back
            // to RESUME.
            JSONObject jsonObj = new JSONObject(UnionTool.readAssets(context, CHANNEL_CONFIG_FILE));
            if (jsonObj != null) {
                String policy = jsonObj.optString("ndAnalyPolicy","");
                Log.d("NdAnalyticsComponent","ndAnalyPolicy="+policy);
                // Matching is exact and case-sensitive: "Interval" gives INTERVAL, while a missing
                // key (read as ""), "resume" or any other text falls to RESUME.
                switch (policy){
                    case "Default":
                        config.setPolicy(PostPolicy.DEFAULT);
                        break;
                    case "Resume":
                        config.setPolicy(PostPolicy.RESUME);
                        break;
                    case "Immediately":
                        config.setPolicy(PostPolicy.IMMEDIATELY);
                        break;
                    case "Interval":
                        config.setPolicy(PostPolicy.INTERVAL);
                        break;
                    default:
                        config.setPolicy(PostPolicy.RESUME);
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            config.setPolicy(PostPolicy.RESUME);
        }
        Log.d("NdAnalyticsComponent","policy="+config.getPolicy());
        // getBoolean returns false for absent keys, so missing flags select env 0. debug wins over
        // overseas: debug=true with overseas=true gives 2, debug=false with overseas=true gives 1,
        // both false give 0. The bundle must be non-null.
        boolean debug = bundle.getBoolean("debug");
        if (debug) {
            config.setEnv(2);
        } else {
            boolean overseas = bundle.getBoolean("overseas");
            if (overseas) {
                config.setEnv(1);
            } else {
                config.setEnv(0);
            }
        }
       
        // getString yields null when "sdkVersion" is absent, and that null is passed on as is.
        config.setExternalSdkVersion(bundle.getString("sdkVersion"));
        NdAnalytics.init(context, config);
    }

    /**
     * 登录
     */
    private void onLogin(Context context, Bundle bundle) {
        String userId = bundle.getString("userId");
        String category = bundle.getString("category");
        String source = bundle.getString("source");
        // The map holds "source" only when it is given, so the JSON sent is {"source":"gp"} for
        // source "gp" and {} otherwise.
        Map<String, String> extra = new HashMap<String, String>();
        if (source != null) {
            extra.put("source", source);
        }
        NdAnalytics.loginEvent(context, userId, category, new JSONObject(extra).toString());
    }

    /**
     * 注册
     */
    private void onRegister(Context context, Bundle bundle) {
        String source = bundle.getString("source");
        String userId = bundle.getString("userId");
        String category = bundle.getString("category");
        Map<String, String> extra = new HashMap<String, String>();
        if (source != null) {
            extra.put("source", source);
        }

        // registerEvent is sent before userId joins the map, so its extra carries at most
        // "source".
        NdAnalytics.registerEvent(context, userId, 0, category, new JSONObject(extra).toString());
        // The same map then gains userId for the "channel_register" event: source "gp" and userId
        // "u1" give {"source":"gp"} to registerEvent and {"source":"gp","userId":"u1"} to the
        // custom event. Moving this block above registerEvent would change the registration
        // payload.
        if (userId != null) {
            extra.put("userId", userId);
        }
        NdAnalytics.customiseEvent(context, 
        		"channel_register", 
        		"渠道注册", 
        		new JSONObject(extra).toString(), 
        		category);
    }

    /**
     * 进入游戏页面
     */
    private void onPageViewStart(Context context, Bundle bundle) {
        String page = bundle.getString("page");
        String category = bundle.getString("category");
        NdAnalytics.pageViewStart(context, page, category, getExtra(bundle));
    }

    /**
     * 离开游戏页面
     */
    private void onPageViewEnd(Context context, Bundle bundle) {
        String page = bundle.getString("page");
        String category = bundle.getString("category");
        NdAnalytics.pageViewEnd(context, page, category, getExtra(bundle));
    }

    /**
     * 充值
     */
    private void onPurchase(Context context, Bundle bundle) {
        String orderId = bundle.getString("orderId");
        String userId = bundle.getString("userId");
        // Read as a String; a value stored under another type, such as with putInt, comes back
        // null.
        String amount = bundle.getString("amount");
        String purchaseType = bundle.getString("purchaseType");
        String category = bundle.getString("category");
        NdAnalytics.purchaseEvent(context, orderId, userId, amount, purchaseType, category, getExtra(bundle));
    }

    /**
     * 自定义事件
     */
    private void onEvent(Context context, Bundle bundle) {
        String category = bundle.getString("category");
        String eventCode = bundle.getString("eventCode");
        String eventName = bundle.getString("eventName");
        // "immediately" defaults to false when absent.
        boolean immediate = bundle.getBoolean("immediately", false);
        Log.d("NdAnalyticsComponent","onEvent->eventCode="+eventCode);
        NdAnalytics.customiseEvent(context, 
        		eventCode, 
        		eventName, 
        		getExtra(bundle), 
        		category, immediate);
    }

    /**
     * 统计异常信息
     */
    private void onException(Context context, Bundle bundle) {
        String errorMsg = bundle.getString("error");
        String category = bundle.getString("category");
        // The message is wrapped in a new Exception, so its stack trace points here rather than at
        // the original error; the level 2 is passed unchanged.
        NdAnalytics.exceptionEvent(context, new Exception(errorMsg), 2, category, getExtra(bundle));
    }

    /**
     * 生成自定义数据
     */
    private String getExtra(Bundle bundle) {
        // Builds the extra JSON from three keys. If "extra" is JSON object text it becomes the
        // base object; otherwise its raw value is kept under "extra". Non-empty userId and
        // userName are then added on top.
        String extra = bundle.getString("extra");

        String userId = bundle.getString("userId");
        String userName = bundle.getString("userName");

        JSONObject jsonObject;
        try {
            // Parsing fails for text that is not a JSON object, and the catch below takes over.
            jsonObject = new JSONObject(extra);
        } catch (Exception e) {
            jsonObject = new JSONObject();
            try {
                // For example, extra "level5" with userId "u1" ends as
                // {"extra":"level5","userId":"u1"}.
                jsonObject.put("extra", extra);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // Null or empty values are skipped; non-empty ones overwrite the same keys from extra,
            // so {"userId":"old"} with userId "u1" yields "u1". A JSONException here is ignored
            // and the partly built object is still returned.
            if (!TextUtils.isEmpty(userId)) {
                jsonObject.put("userId", userId);
            }

            if (!TextUtils.isEmpty(userName)) {
                jsonObject.put("userName", userName);
            }
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }

    /**
     * 检测模拟器
     */
    private void checkEmulator(final Context context, final UnionCallback<Boolean> callback) {
        // Detection runs on a worker thread, and the result is posted back to the UI thread with
        // code 0.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                final boolean isEmu = EmulatorDetectUtil.isEmulator(context);
                // With a null callback the detection still runs, but its result is dropped.
                if (callback != null) {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.callback(0, isEmu);
                        }
                    });
                }
            }
        });
    }

    private void startHeart(Context context){
        Log.d("NdAnalyticsComponent","startHeart");
        // Forwards only; the log line is the one side effect here.
        NdAnalytics.startHeart(context);
    }

    private void stopHeart(Context context){
        Log.d("NdAnalyticsComponent","stopHeart");
        NdAnalytics.stopHeart(context);
    }

    /**
     * 标准化事件
     */
    private void onStandardEvent(Context context, Bundle bundle) {
        String category = bundle.getString("category");
        String eventCode = bundle.getString("eventCode");
        String eventName = bundle.getString("eventName");
        // "extraSid" defaults to "" when absent, unlike the other string keys, which give null.
        String sid =bundle.getString("extraSid","");
        boolean immediately = bundle.getBoolean("immediately", false);
        Log.d("NdAnalyticsComponent","onStandardEvent->eventCode="+eventCode);
        NdAnalytics.standardEvent(context, eventCode, eventName, sid, getExtra(bundle), category,  immediately);
    }
    /**
     * 日志自定义事件
     */
    private void onLogEvent(Context context, Bundle bundle) {
        String category = bundle.getString("category");
        String eventCode = bundle.getString("eventCode");
        String eventName = bundle.getString("eventName");
        String sid =bundle.getString("extraSid","");
        boolean immediately = bundle.getBoolean("immediately", false);
        Log.d("NdAnalyticsComponent","onLogEvent->eventCode="+eventCode);
        // Reads the same keys as onStandardEvent but reports through NdAnalytics.logEvent.
        NdAnalytics.logEvent(context, eventCode, eventName, sid, getExtra(bundle), category,  immediately);
    }
}
