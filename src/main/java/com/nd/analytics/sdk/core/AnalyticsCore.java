package com.nd.analytics.sdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.common.utils.LogUtil;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.common.utils.device.MetaDataUtils;

/**
 * Static holder of SDK setup state. startSdk reads manifest meta-data, and init later applies
 * AnalyConfig on top of it. configValid reflects whichever of the two ran last.
 */
public class AnalyticsCore {

    /**
     * Written by loadMetaConfig and applyConfig; read through isConfigValid.
     */
    static boolean configValid = false;

    /**
     * Set before the async setup starts, so later calls return even if that setup ends with an
     * invalid config.
     */
    private static boolean initialized = false;

    /**
     * Default endpoint; applyConfig replaces it according to env.
     */
    private static String baseUrl = "https://api-sta.example/v3/";

    /**
     * Merges config into ConstantParam and recomputes configValid. Non-empty config fields
     * override meta-data values, and empty ones leave them as they are. The returned config is
     * never null.
     */
    static AnalyConfig applyConfig(AnalyConfig config) {
        if (config == null) {
            config = new AnalyConfig();
        }

        // env 2 also turns debug logging on. Any value other than 1 or 2 selects the default
        // endpoint.
        switch (config.getEnv()) {
            case Constant.ENV_OVERSEAS_PRODUCT:
                baseUrl = "https://hwapi-sta.example/v3/";
                break;
            case Constant.ENV_SANDBOX:
                baseUrl = "http://192.168.182.125:8231/staapi/v3/";
                LogUtil.setDebug(true);
                break;
            default:
                baseUrl = "https://api-sta.example/v3/";
                break;
        }

        String appId = config.getAppId();
        if (!TextUtils.isEmpty(appId)) {
            ConstantParam.app_id = appId;
        }

        String appKey = config.getAppKey();
        if (!TextUtils.isEmpty(appKey)) {
            ConstantParam.app_key = appKey;
        }

        String channel = config.getChannel();
        if (!TextUtils.isEmpty(channel)) {
            ConstantParam.channel = channel;
        }

        String adChannel = config.getAdChannel();
        if (!TextUtils.isEmpty(adChannel)) {
            ConstantParam.adChannel = adChannel;
        }

        String deviceType = config.getDeviceType();
        if (!TextUtils.isEmpty(deviceType)) {
            ConstantParam.device_type = deviceType;
        }

        // Only appId, appKey and channel decide validity; adChannel and device type are optional.
        if (TextUtils.isEmpty(ConstantParam.app_id) || TextUtils.isEmpty(ConstantParam.app_key) || TextUtils.isEmpty(ConstantParam.channel)) {
            configValid = false;
        } else {
            configValid = true;
        }

        // The default device type is filled in after the validity check, so it never affects
        // configValid.
        if (TextUtils.isEmpty(ConstantParam.device_type)) {
            ConstantParam.device_type = "DEVICE_TYPE_PHONE";
        }

        return config;
    }

    /**
     * Reflects whichever of loadMetaConfig or applyConfig ran last.
     */
    static boolean isConfigValid() {
        return configValid;
    }

    /**
     * 应用启动
     *
     * @param context 上下文
     */
    public static void startSdk(Context context) {
        // Lifecycle callbacks are registered before meta-data is read, so they are in place even
        // when configuration is missing.
        AnalyticsManager.getInstance().registerLifecycleCallbacks(context);

        // Runs on the calling thread. Only the SQLCipher load below is moved to a sub thread.
        loadMetaConfig(context);

        ThreadUtils.runOnSubThread(new StartTask(context));
    }

    /**
     * Reads appId, appKey and channel in that order and stops at the first empty one. Later keys
     * are then left unread and configValid stays false. A missing adChannel only logs a warning.
     */
    private static void loadMetaConfig(Context context) {
        ConstantParam.app_id = MetaDataUtils.getMetaData(context, "ND_ANALY_APPID");
        if (TextUtils.isEmpty(ConstantParam.app_id)) {
            LogUtil.error(context, "NdAnalytics", "You do not configure parameters：appId");
            configValid = false;
            return;
        }
        ConstantParam.app_key = MetaDataUtils.getMetaData(context, "ND_ANALY_APPKEY");
        if (TextUtils.isEmpty(ConstantParam.app_key)) {
            LogUtil.error(context, "NdAnalytics", "You do not configure parameters：appKey");
            configValid = false;
            return;
        }
        ConstantParam.channel = MetaDataUtils.getMetaData(context, "ND_ANALY_CHANNEL");
        if (TextUtils.isEmpty(ConstantParam.channel)) {
            LogUtil.error(context, "NdAnalytics", "You do not configure parameters：channel");
            configValid = false;
            return;
        }
        ConstantParam.adChannel = MetaDataUtils.getMetaData(context, "ND_ANALY_AD_CHANNEL");
        if (TextUtils.isEmpty(ConstantParam.adChannel)) {
            LogUtil.warn(context, "NdAnalytics", "You do not configure parameters：adChannel,");
        }
        // Reached only when appId, appKey and channel are all present.
        configValid = true;
    }

    /**
     * 初始化统计，重复调用时只执行一次
     *
     * @param context 上下文
     * @param config  统计配置，可为 null
     */
    public static void init(Context context, AnalyConfig config) {
        // Once a call has been accepted, later calls only log. A different config cannot be
        // applied afterwards.
        if (initialized) {
            LogUtil.info(context, "NdAnalytics", "统计SDK已初始化，无需重复初始化");
            return;
        }
        // A null context, or one without an application context, is rejected without setting
        // initialized, so a later call can still succeed.
        if (context != null && context.getApplicationContext() != null) {
            initialized = true;
            // Setup continues asynchronously: SdkInitTask, then DeviceInitCallback, then
            // ConfigInitTask on the UI thread.
            ThreadUtils.runOnSubThread(new SdkInitTask(context, config));
            return;
        }
        LogUtil.error(context, "NdAnalytics", "context should not be null");
    }

    /**
     * <p>
     * 错误日志上传，错误等级为 1
     *
     * @param context       上下文<br>
     *                      context，Application或Activity
     * @param exception     程序运行时异常<br>
     *                      the exception that occurred while the program was running
     * @param exceptionType 错误码<br>
     *                      error code
     * @param exceptionName 错误码对应错误描述<br>
     *                      error corresponding to error code
     * @param pageName      页面名称<br>
     *                      the page name where the exception occurs
     */
    public static void exceptionEvent(Context context, Throwable exception, int exceptionType,
                               String exceptionName, String pageName) {
        // Error level fixed at 1.
        exceptionEventTyped(context, exception, exceptionType, 1, exceptionName, pageName);
    }

    /**
     * <p>
     * 错误日志上传,带错误等级参数
     *
     * @param context       上下文<br>
     *                      context，Application或Activity
     * @param exception     程序运行时异常<br>
     *                      the exception that occurred while the program was running
     * @param exceptionType 错误码<br>
     *                      error code
     * @param errorLevel    错误等级<br>
     *                      error level
     * @param exceptionName 错误码对应错误描述<br>
     *                      error corresponding to error code
     * @param pageName      页面名称<br>
     *                      the page name where the exception occurs
     */
    public static void exceptionEventTyped(Context context, Throwable exception, int exceptionType, int errorLevel,
                                    String exceptionName, String pageName) {
        AnalyticsManager.getInstance().trackError(context, exception, exceptionType, errorLevel, exceptionName,
                pageName);
    }

    /**
     * 标准打点事件<br>
     *
     * @param context     上下文<br>
     *                    context，Application或Activity
     * @param eventId     自定义事件ID<br>
     *                    event id
     * @param eventName   自定义事件描述<br>
     *                    event name
     * @param category    自定义事件所属类别<br>
     *                    event category
     * @param extraData   自定义参数<br>
     *                    extra data
     * @param pageName    页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)}的pageName
     *                    一致<br>
     *                    the page name, and pageViewEnd the pageName corresponding
     * @param isSuccessed 事件是否成功<br>
     *                    event state
     */
    public static void standardEvent(Context context, String eventId, String eventName, String category,
                              String extraData, String pageName, boolean isSuccessed) {
        AnalyticsManager.getInstance().trackStandardEvent(context, eventId, eventName, category, extraData,
                pageName, isSuccessed);
    }

    /**
     * log打点<br>
     *
     * @param context    上下文<br>
     *                   context，Application或Activity.
     * @param eventId    事件id<br>
     *                   event id.
     * @param category   事件所属类别<br>
     *                   event category.
     * @param extraData  自定义参数<br>
     *                   extra data
     * @param pageName   页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)}的pageName
     *                   一致<br>
     *                   the page name, and pageViewEnd the pageName corresponding
     * @param isReported 事件状态<br>
     *                   event state
     */
    public static void logEvent(Context context, String eventId, String eventName, String category, String extraData,
            String pageName, boolean isReported) {
        AnalyticsManager.getInstance().trackLogEvent(context, eventId, eventName, category, extraData,
                pageName, isReported);
    }

    /**
     * 购买服务<br>
     *
     * @param context       上下文<br>
     *                      context，Application或Activity.
     * @param preOrderId    预订单<br>
     *                      pre-order id.
     * @param orderId       定单号<br>
     *                      order id.
     * @param giftId        商品Id<br>
     *                      commodity id.
     * @param merchandiseId 服务ID<br>
     *                      service id.
     * @param merchantId    商家id<br>
     *                      ID of the merchant.
     * @param category      事件所属类别<br>
     *                      event category
     * @param remark        备注<br>
     *                      note.
     */
    public static void purchaseEvent(Context context, String preOrderId, String orderId, String giftId,
            String merchandiseId, String merchantId, String category, String remark) {
        // 定单号在前，预订单在后
        AnalyticsManager.getInstance().trackPurchaseEvent(context, orderId, preOrderId, giftId, merchandiseId,
                merchantId, category, remark);
    }

    /**
     * 登录<br>
     *
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   事件ID<br>
     *                  event id
     * @param eventName 自定义事件描述
     *                  event name
     * @param category  自定义事件所属类别
     *                  event category
     * @param remark    备注<br>
     *                  note.
     */
    public static void loginEvent(Context context, String eventId, String eventName, String category,
                           String remark) {
        AnalyticsManager.getInstance().trackLoginEvent(context, eventId, eventName, category, remark);
    }

    /**
     * 注册<br>
     *
     * @param context    上下文<br>
     *                   context，Application或Activity.
     * @param eventId    事件ID<br>
     *                   event id
     * @param type       注册方式<br>
     *                   way of registration
     * @param eventName  自定义事件描述
     *                   event name
     * @param category   自定义事件所属类别
     *                   event category
     *
     */
    public static void registerEvent(Context context, String eventId, int type, String eventName, String category,
                              String remark) {
        // type is sent as its decimal string, so 3 becomes "3".
        AnalyticsManager.getInstance().trackRegisterEvent(context, eventId, String.valueOf(type), eventName, category, remark);
    }

    /**
     * 页面访问开始 <br>
     *
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   自定义事件ID<br>
     *                  event id
     * @param eventName 自定义事件描述<br>
     *                  event name
     * @param category  自定义事件所属类别<br>
     *                  event category
     * @param pageName  页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)}的pageName
     *                  一致<br>
     *                  the page name, and pageViewEnd the pageName corresponding
     */
    public static void pageViewStart(Context context, String eventId, String eventName, String category,
            String pageName) {
        AnalyticsManager.getInstance().markPageStart(context, eventId, eventName, category, pageName);
    }

    /**
     * <p>
     * 和 {@link #pageViewStart(Context, String, String, String, String)} 配套使用<br>
     * 页面访问结束打点方法<br>
     *
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   自定义事件ID<br>
     *                  event id
     * @param eventName 自定义事件描述<br>
     *                  event name
     * @param category  自定义事件所属类别<br>
     *                  event category
     * @param pageName  页面名称,与 {@link #pageViewStart(Context, String, String, String, String)} 的pageName
     *                  一致<br>
     *                  the page name, and pageViewStart the pageName corresponding
     */
    public static void pageViewEnd(Context context, String eventId, String eventName, String category,
            String pageName) {
        AnalyticsManager.getInstance().trackPageEnd(context, eventId, eventName, category, pageName);
    }

    /**
     * 自定义事件<br>
     * (自定义事件状态手动控制)
     *
     * @param context     上下文<br>
     *                    context，Application或Activity
     * @param eventId     自定义事件ID<br>
     *                    event id
     * @param eventName   自定义事件描述<br>
     *                    event name
     * @param category    自定义事件所属类别<br>
     *                    event category
     * @param parameter   自定义参数<br>
     *                    extra data
     * @param pageName    页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)} 的pageName
     *                    一致 <br>
     *                    the page name, and pageViewEnd the pageName corresponding
     * @param isSuccessed 事件是否成功的标记字段
     */
    public static void customiseEvent(Context context, String eventId, String eventName, String category,
            String parameter, String pageName, boolean isSuccessed) {
        AnalyticsManager.getInstance().trackCustomEvent(context, eventId, eventName, category, parameter,
                pageName, isSuccessed);
    }

    /**
     * 开始心跳<br>
     *
     * @param context 上下文<br>
     *                context，Application或Activity
     */
    public static void startHeart(Context context) {
        AnalyticsManager.getInstance().startHeartbeat(context);
    }

    /**
     * 停止心跳
     *
     * @param context 上下文<br>
     *                context，Application或Activity
     */
    public static void stopHeart(Context context) {
        AnalyticsManager.getInstance().stopHeartbeat(context);
    }

    /**
     * Reflects the env from the last applyConfig. Before any call it is the default endpoint.
     */
    public static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 检查是否被禁止使用
     *
     * @param category task的 category字段
     * @return 是否被禁止使用
     */
    static boolean isForbidden(String category) {
        // Categories without an entry in forbidMap are allowed.
        if (!ConstantParam.forbidMap.containsKey(category)) {
            return false;
        }
        return ConstantParam.forbidMap.get(category);
    }

}
