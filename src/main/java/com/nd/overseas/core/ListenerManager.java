package com.nd.overseas.core;

import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnInitFinishListener;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.sdk.OnSessionInvalidListener;
import com.nd.overseas.sdk.OnSwitchListener;

/**
 * The listeners the game and the SDK core register, and the notices sent to them. A listener not
 * set is skipped.
 */
public class ListenerManager {
    private static OnInitFinishListener initFinishListener;
    private static OnAnalyticsEventListener analyticsListener;
    private static OnSessionInvalidListener sessionInvalidListener;
    private static OnRegisterListener registerListener;
    private static OnSwitchListener switchListener;

    public static void setInitFinishListener(OnInitFinishListener listener) {
        initFinishListener = listener;
    }

    /**
     * Called when the init handshake has ended. The listener is told once: a later init sets a new
     * one.
     */
    public static void notifyInitFinish() {
        OnInitFinishListener listener = initFinishListener;
        initFinishListener = null;
        if (listener != null) {
            listener.onInitFinish();
        }
    }

    public static void setAnalyticsListener(OnAnalyticsEventListener listener) {
        analyticsListener = listener;
    }

    /**
     * content is the event as a JSON object string.
     */
    public static void notifyAnalyticsEvent(String eventType, String content) {
        if (analyticsListener != null) {
            analyticsListener.onAnalyticsEvent(eventType, content);
        }
    }

    public static void setSessionInvalidListener(OnSessionInvalidListener listener) {
        sessionInvalidListener = listener;
    }

    public static void notifySessionInvalid() {
        if (sessionInvalidListener != null) {
            sessionInvalidListener.onSessionInvalid();
        }
    }

    public static void setRegisterListener(OnRegisterListener listener) {
        registerListener = listener;
    }

    public static void notifyRegister() {
        if (registerListener != null) {
            registerListener.onRegister();
        }
    }

    public static void setSwitchListener(OnSwitchListener listener) {
        switchListener = listener;
    }

    public static void notifyUserChanged(NdUserInfo userInfo) {
        if (switchListener != null) {
            switchListener.onSwitch(userInfo);
        }
    }
}
