package com.nd.overseas.sdk;

/**
 * What the SDK does after login for an account that should be bound: nothing, an alert the user
 * may dismiss, or an alert that cannot be dismissed.
 */
public enum BindPolicy {
    NONE,
    ALERT,
    FORCE
}
