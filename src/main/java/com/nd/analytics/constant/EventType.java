/*
 * Wire names for event types; each request class returns one from getEventType, e.g.
 * LogEventRequest returns log_event and PageViewRequest returns page_view. The three deprecated
 * names stay defined, but none of the request classes in this document return them.
 */
package com.nd.analytics.constant;

public interface EventType {
    /**
     * 自定义事件
     */
    String LOG_EVENT = "log_event";

    /**
     * 注册事件
     */
    String REGISTER_EVENT = "reg_user";

    /**
     * 登录事件
     */
    String LOGIN_EVENT = "login_user";

    /**
     * 购买事件
     */
    String PURCHASE_EVENT = "in_app_purchase";

    /**
     * 标准事件
     */
    String STANDARD_EVENT = "standard_event";

    /**
     * 高级事件
     */
    String ADVANCED_EVENT = "advanced_event";

    /**
     * 页面事件
     */
    String PAGE_VIEW_EVENT = "page_view";

    /**
     * 废弃
     */
    @Deprecated
    String FIRST_OPEN_EVENT = "first_open";

    /**
     * 废弃
     */
    @Deprecated
    String SESSION_START_EVENT = "session_start";

    /**
     * 废弃
     */
    @Deprecated
    String SESSION_END_EVENT = "session_end";
    String ERROR = "error";
}
