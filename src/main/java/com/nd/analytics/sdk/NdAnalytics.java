package com.nd.analytics.sdk;

import android.content.Context;

import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.analytics.sdk.core.AnalyticsCore;
import com.nd.paysdk.utils.ThreadUtils;

/**
 * 统计SDK
 */
public class NdAnalytics {

    // -------------------------------------------- 标准打点 -------------------------------------------------

    /**
     * 页面访问开始 <br>
     * 
     * @param context    上下文<br>
     *                   context，Application或Activity
     * @param eventId    自定义事件ID<br>
     *                   event id
     * @param eventName  自定义事件描述<br>
     *                   event name
     * @param category   自定义事件所属类别<br>
     *                   event category
     * @param pageName   页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)}的pageName
     *                   一致<br>
     *                   the page name, and pageViewEnd the pageName corresponding
     */
    public static void pageViewStart(Context context, String eventId, String eventName, String category,
                                     String pageName) {
        // Goes through AnalyticsCore to AnalyticsManager.markPageStart. Pairing with pageViewEnd
        // relies on both calls using the same pageName.
        AnalyticsCore.pageViewStart(context, eventId, eventName, category, pageName);
    }

    /**
     * <p>
     * 和 {@link #pageViewStart(Context, String, String, String, String)} 配套使用<br>
     * 页面访问结束打点方法<br>
     * 
     * @param context    上下文<br>
     *                   context，Application或Activity
     * @param eventId    自定义事件ID<br>
     *                   event id
     * @param eventName  自定义事件描述<br>
     *                   event name
     * @param category   自定义事件所属类别<br>
     *                   event category
     * @param pageName   页面名称,与 {@link #pageViewStart(Context, String, String, String, String)} 的pageName
     *                   一致<br>
     *                   the page name, and pageViewStart the pageName corresponding
     */
    public static void pageViewEnd(Context context, String eventId, String eventName, String category,
                                   String pageName) {
        // Goes to AnalyticsManager.trackPageEnd. eventId, eventName and category are passed on
        // unchanged.
        AnalyticsCore.pageViewEnd(context, eventId, eventName, category, pageName);
    }


    // ---------------------------------------- log打点 ---------------------------------------------

    /**
     * log打点
     *
     * @param context   上下文<br>
     *                  context，Application或Activity.
     * @param eventId   自定义事件ID<br>
     *                  event id.
     * @param eventName 自定义事件描述<br>
     *                  event name.
     * @param category  自定义事件所属类别<br>
     *                  event category.
     * @param parameter 预留字段<br>
     * @param pageName  页面名称<br>
     *                  the name of page
     * @param isSuccess 事件状态<br>
     *                  event state
     */
    public static void logEvent(Context context, String eventId, String eventName, String category,
                                String parameter, String pageName, boolean isSuccess) {
        // Ends in AnalyticsManager.trackLogEvent, where isSuccess arrives as the isReported
        // flag.
        AnalyticsCore.logEvent(context, eventId, eventName, category, parameter, pageName, isSuccess);
    }

    /**
     * 注册<br>
     *
     * @param context      上下文<br>
     *                     context，Application或Activity.
     * @param eventId      事件ID<br>
     *                     event id.
     * @param registerType 注册方式<br>
     *                     way of registration.
     */
    public static void registerEvent(Context context, String eventId, int registerType, String eventName,
                                     String category, String parameter) {
        // registerType is sent on as its decimal string, so 2 becomes "2". parameter becomes the
        // remark argument of trackRegisterEvent.
        AnalyticsCore.registerEvent(context, eventId, registerType, eventName, category, parameter);
    }

    /**
     * 登录
     *
     * @param context 上下文<br>
     *                context，Application或Activity
     * @param eventId 事件ID<br>
     *                event id.
     * @param remark  备注<br>
     *                note.
     */
    public static void loginEvent(Context context, String eventId, String eventName, String category,
                                  String remark) {
        // Ends in AnalyticsManager.trackLoginEvent, which takes no page name and no success flag.
        AnalyticsCore.loginEvent(context, eventId, eventName, category, remark);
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
     * @param remark        备注<br>
     *                      note.
     */
    public static void purchaseEvent(Context context, String preOrderId, String orderId, String giftId,
                                     String merchandiseId, String merchantId, String remark) {
        // This overload has no category parameter and sends an empty string for it. orderId is
        // moved ahead of preOrderId further down.
        AnalyticsCore.purchaseEvent(context, preOrderId, orderId, giftId, merchandiseId, merchantId, "", remark);
    }

    /**
     * 标准打点事件
     *
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   事件id<br>
     *                  event id
     * @param eventName 事件描述<br>
     *                  event name
     * @param category  事件所属类别<br>
     *                  event category
     * @param parameter 自定义参数<br>
     *                  extra data
     * @param pageName  页面名称<br>
     *                  the name of page
     * @param flag      是否成功
     */
    public static void standardEvent(Context context, String eventId, String eventName, String category,
                                     String parameter, String pageName, boolean flag) {
        // Ends in AnalyticsManager.trackStandardEvent. This is a different path from customiseEvent
        // and logEvent, even though the parameters match.
        AnalyticsCore.standardEvent(context, eventId, eventName, category, parameter, pageName, flag);
    }

    // -------------------------------------------- 异常打点 --------------------------------------------

    /**
     * 错误日志打点<br>
     * 错误日志的等级为 1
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
        // The error level is fixed at 1 in AnalyticsCore. Use the overload with level to choose
        // another.
        AnalyticsCore.exceptionEvent(context, exception, exceptionType, exceptionName, pageName);
    }

    // ----------------------------------- 二元组和1元组打点：埋点通用方法 -----------------------------------------------

    /**
     * 使用默认配置初始化统计SDK
     *
     * @param context 上下文<br>
     *                context，Application或Activity
     */
    public static void init(Context context) {
        // A null config is replaced by a default AnalyConfig in applyConfig. Empty fields there
        // leave the manifest meta-data values in place.
        init(context, null);
    }

    /**
     * 初始化统计SDK
     *
     * @param context 上下文<br>
     *                context，Application或Activity
     * @param config  统计配置，可为 null<br>
     *                analytics config, may be null
     */
    public static void init(Context context, AnalyConfig config) {
        // Parameters are copied into final locals so the anonymous Runnable can capture them.
        final Context ctx = context;
        final AnalyConfig cfg = config;
        // AnalyticsCore.init is handed to ThreadUtils.runOnUiThread, so it may run after this
        // method returns. Once one call has been accepted there, repeated calls only log.
        ThreadUtils.runOnUiThread(new Runnable() {
            public void run() {
                AnalyticsCore.init(ctx, cfg);
            }
        });
    }

    /**
     * 自定义事件，事件所属类别为空，事件状态为失败<br>
     *
     * @param context    上下文<br>
     *                   context，Application或Activity
     * @param eventId    自定义事件ID<br>
     *                   event id
     * @param eventName  自定义事件描述<br>
     *                   event name
     * @param parameter  自定义参数<br>
     *                   extra data
     * @param pageName   页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)}的pageName
     *                   一致<br>
     *                   the page name, and pageViewEnd the pageName corresponding
     */
    public static void customiseEvent(Context context, String eventId, String eventName, String parameter,
                                      String pageName) {
        // Sends an empty category and reports the event as failed. Ends in
        // AnalyticsManager.trackCustomEvent.
        AnalyticsCore.customiseEvent(context, eventId, eventName, "", parameter, pageName, false);
    }

    /**
     * 开始心跳
     *
     * @param context   上下文<br>
     *                  context，Application或Activity.
     */
    public static void startHeart(Context context) {
        // HeartbeatRunnable reposts itself every ConstantParam.heart_interval. It stops on its own only
        // when its category is forbidden.
        AnalyticsCore.startHeart(context);
    }

    /**
     * Counterpart of startHeart; delegates to AnalyticsManager.stopHeartbeat.
     */
    public static void stopHeart(Context context) {
        AnalyticsCore.stopHeart(context);
    }

    /**
     * 自定义事件<br>
     * (自定义事件状态手动控制，事件所属类别为空)
     * 
     * @param context    上下文<br>
     *                   context，Application或Activity
     * @param eventId    自定义事件ID<br>
     *                   event id
     * @param eventName  自定义事件描述<br>
     *                   event name
     * @param parameter  自定义参数<br>
     *                   extra data
     * @param pageName   页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)} 的pageName
     *                   一致 <br>
     *                   the page name, and pageViewEnd the pageName corresponding
     * @param isSuccess  事件是否成功的标记字段
     */
    public static void customiseEvent(Context context, String eventId, String eventName, String parameter,
            String pageName, boolean isSuccess) {
        // Same as the seven-argument customiseEvent with an empty category.
        AnalyticsCore.customiseEvent(context, eventId, eventName, "", parameter, pageName, isSuccess);
    }

    /**
     * 页面访问开始，事件所属类别为空 <br>
     * 
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   自定义事件ID<br>
     *                  event id
     * @param eventName 事件描述
     *                  event name
     * @param pageName  页面名称<br>
     *                  the name of page
     */
    public static void pageViewStart(Context context, String eventId, String eventName, String pageName) {
        // Same as the five-argument pageViewStart with an empty category. The pageName must still
        // match the one given to pageViewEnd.
        AnalyticsCore.pageViewStart(context, eventId, eventName, "", pageName);
    }

    /**
     * <p>
     * 和 {@link #pageViewStart(Context, String, String, String)} 配套使用<br>
     * 页面访问结束打点方法，事件所属类别为空<br>
     *
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   自定义事件ID<br>
     *                  event id
     * @param eventName 事件描述
     *                  event name
     * @param pageName  页面名称<br>
     *                  the name of page
     */
    public static void pageViewEnd(Context context, String eventId, String eventName, String pageName) {
        // Empty category. The pageName must match the one given to pageViewStart.
        AnalyticsCore.pageViewEnd(context, eventId, eventName, "", pageName);
    }

    /**
     * 登录，事件所属类别为空<br>
     *
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   事件ID<br>
     *                  event id
     * @param eventName 事件描述<br>
     *                  event name
     * @param remark    备注<br>
     *                  note.
     */
    public static void loginEvent(Context context, String eventId, String eventName, String remark) {
        // Empty category; remark is passed on unchanged.
        AnalyticsCore.loginEvent(context, eventId, eventName, "", remark);
    }

    /**
     * 注册，事件所属类别为空
     *
     * @param context      上下文<br>
     *                     context，Application或Activity.
     * @param eventId      事件ID<br>
     *                     event id.
     * @param registerType 注册方式<br>
     *                     way of registration.
     * @param eventName    事件描述<br>
     *                     event name
     * @param parameter    自定义参数<br>
     *                     extra data
     */
    public static void registerEvent(Context context, String eventId, int registerType, String eventName,
                                     String parameter) {
        // Empty category. registerType is still turned into its decimal string further down.
        AnalyticsCore.registerEvent(context, eventId, registerType, eventName, "", parameter);
    }

    /**
     * 自定义事件，事件状态为失败<br>
     * 
     * @param context    上下文<br>
     *                   context，Application或Activity
     * @param eventId    自定义事件ID<br>
     *                   event id
     * @param eventName  自定义事件描述<br>
     *                   event name
     * @param category   自定义事件所属类别<br>
     *                   event category
     * @param parameter  自定义参数<br>
     *                   extra data
     * @param pageName   页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)} 的pageName
     *                   一致 <br>
     *                   the page name, and pageViewEnd the pageName corresponding
     */
    public static void customiseEvent(Context context, String eventId, String eventName, String category,
                                      String parameter, String pageName) {
        // Always reports the event as failed. Use the seven-argument overload to pass isSuccess.
        AnalyticsCore.customiseEvent(context, eventId, eventName, category, parameter, pageName, false);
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
        // Unlike the seven-argument overload, the caller's category is passed on instead of an
        // empty string.
        AnalyticsCore.purchaseEvent(context, preOrderId, orderId, giftId, merchandiseId, merchantId, category,
                remark);
    }

    /**
     * log打点，事件状态为失败<br>
     *
     * @param context   上下文<br>
     *                  context，Application或Activity
     * @param eventId   事件ID<br>
     *                  event id
     * @param eventName 事件描述<br>
     *                  event name
     * @param category  事件所属类别<br>
     *                  event category
     * @param parameter 预留字段<br>
     * @param pageName  页面名称<br>
     *                  the name of page
     */
    public static void logEvent(Context context, String eventId, String eventName, String category,
                                String parameter, String pageName) {
        // Always sends isReported as false to trackLogEvent.
        AnalyticsCore.logEvent(context, eventId, eventName, category, parameter, pageName, false);
    }

    /**
     * 标准打点事件，事件状态为失败<br>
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
     * @param pageName    页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)}的pageName
     *                    一致 <br>
     *                    the page name, and pageViewEnd the pageName corresponding
     */
    public static void standardEvent(Context context, String eventId, String eventName, String category,
            String parameter, String pageName) {
        // Always reports the event as failed to trackStandardEvent.
        AnalyticsCore.standardEvent(context, eventId, eventName, category, parameter, pageName, false);
    }

    /**
     * 自定义事件<br>
     * (自定义事件状态手动控制)
     * 
     * @param context    上下文<br>
     *                   context，Application或Activity
     * @param eventId    自定义事件ID<br>
     *                   event id
     * @param eventName  自定义事件描述<br>
     *                   event name
     * @param category   自定义事件所属类别<br>
     *                   event category
     * @param parameter  自定义参数<br>
     *                   extra data
     * @param pageName   页面名称,与 {@link #pageViewEnd(Context, String, String, String, String)} 的pageName
     *                   一致 <br>
     *                   the page name, and pageViewEnd the pageName corresponding
     * @param isSuccess  事件是否成功的标记字段
     */
    public static void customiseEvent(Context context, String eventId, String eventName, String category,
            String parameter, String pageName, boolean isSuccess) {
        // Ends in AnalyticsManager.trackCustomEvent with the caller's category and flag.
        AnalyticsCore.customiseEvent(context, eventId, eventName, category, parameter, pageName, isSuccess);
    }

    /**
     * 错误日志打点，携带错误等级参数<br>
     *
     * @param context       上下文<br>
     *                      context，Application或Activity
     * @param exception     程序运行时异常<br>
     *                      exception
     * @param exceptionType 错误码<br>
     *                      error code
     * @param level         错误等级
     *                      error level
     * @param exceptionName 错误码对应错误描述<br>
     *                      error name
     * @param pageName      页面名称<br>
     *                      page name
     */
    public static void exceptionEvent(Context context, Throwable exception, int exceptionType, int level,
                                      String exceptionName, String pageName) {
        // Goes straight to exceptionEventTyped, so level is not forced to 1 as in the
        // five-argument overload.
        AnalyticsCore.exceptionEventTyped(context, exception, exceptionType, level, exceptionName, pageName);
    }

}
