/*
 * Holds string action keys for channel features, grouped by area, adding to those inherited from
 * UnionActionType. Each value is the constant name without its "ACTION_" prefix, except
 * ACTION_MORE_USER_INFO, whose value keeps the prefix, so string matches must use the value
 * exactly.
 */
package com.nd.union.impl;

import com.nd.union.model.UnionActionType;

public interface ChannelActionType extends UnionActionType {

    //用户中心相关
    String ACTION_OPEN_USER_CENTER = "OPEN_USER_CENTER";
    /**
     * Interface fields are implicitly public static final, and these String constants are inlined
     * into compiled callers, so changing a value requires recompiling them.
     */
    String ACTION_SET_FORGET_PWD_URL = "SET_FORGET_PWD_URL";
    String ACTION_OPEN_WEB_TOKEN_DIALOG = "OPEN_WEB_TOKEN_DIALOG";
    String ACTION_UPLOAD_CUSTOM_PROFILE_PHOTO = "UPLOAD_CUSTOM_PROFILE_PHOTO";

    //客户端登录相关
    String ACTION_GUEST_LOGIN = "GUEST_LOGIN";
    String ACTION_OPEN_THIRD_PLATFORM_INFO = "OPEN_THIRD_PLATFORM_INFO";
    String ACTION_SET_THIRD_LOGIN_TIME_OUT = "SET_THIRD_LOGIN_TIME_OUT";
    String ACTION_SET_DEFAULT_GUEST_LOGIN = "SET_DEFAULT_GUEST_LOGIN";

    //第三方账户
    String ACTION_OPEN_BIND_THIRD_PLATFORM_DIALOG = "OPEN_BIND_THIRD_PLATFORM_DIALOG";
    String ACTION_GET_HAS_BIND_THIRD_PLATFORM_LIST = "GET_HAS_BIND_THIRD_PLATFORM_LIST";
    String ACTION_GET_THIRD_PLATFORM_OPEN_ID = "GET_THIRD_PLATFORM_OPEN_ID";
    String ACTION_GET_THIRD_PLATFORM_TYPE = "GET_THIRD_PLATFORM_TYPE";

    //对话框相关
    String ACTION_SHOW_ALERT_DIALOG = "SHOW_ALERT_DIALOG";
    String ACTION_SHOW_CONFIRM_DIALOG = "SHOW_CONFIRM_DIALOG";

    //多语言相关
    String ACTION_GET_LANGUAGE = "GET_LANGUAGE";
    String ACTION_SET_LANGUAGE = "SET_LANGUAGE";

    //扩展信息
    String ACTION_MORE_USER_INFO = "ACTION_MORE_USER_INFO";

}
