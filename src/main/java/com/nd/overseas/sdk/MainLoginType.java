package com.nd.overseas.sdk;

/**
 * The screen the login starts on. The app configuration selects it by ordinal.
 */
public enum MainLoginType {
    ACCOUNT_LOGIN,
    THIRD_LOGIN
}
