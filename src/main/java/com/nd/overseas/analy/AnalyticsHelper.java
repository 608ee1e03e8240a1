package com.nd.overseas.analy;

import android.content.Context;

import com.nd.analytics.sdk.NdAnalytics;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.overseas.core.ListenerManager;
import com.nd.overseas.request.util.NdErrorCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account SDK's events, sent through NdAnalytics and also handed to the game's analytics
 * listener (ListenerManager) as {eventType, event JSON}; a custom event's type is its event id.
 */
public class AnalyticsHelper {
    private static final String CATEGORY = "ndsdk";

    /**
     * Debug builds report to the analytics test server, others to the overseas one.
     */
    public static void init(Context context, boolean isDebug) {
        AnalyConfig config = new AnalyConfig();
        config.setEnv(isDebug ? 2 : 1);
        NdAnalytics.init(context, config);
    }

    public static void customEvent(Context context, String eventId, String eventName, String params, String category) {
        NdAnalytics.customiseEvent(context, eventId, eventName, category, params, "");
        notify(eventId, new Event().put("eventId", eventId).put("eventName", eventName).put("category", category)
                .put("params", params));
    }

    public static void registerEvent(Context context, String uin, int platformType, String remark) {
        NdAnalytics.registerEvent(context, uin, platformType, CATEGORY, remark);
        notify("register", new Event().put("uin", uin).put("platformType", platformType).put("remark", remark));
    }

    public static void loginEvent(Context context, String uin, String remark) {
        NdAnalytics.loginEvent(context, uin, CATEGORY, remark);
        notify("login", new Event().put("uin", uin).put("remark", remark));
    }

    /**
     * state: 0 share started, 1 shared, -1 failed or given up; platform: the Share ordinal.
     */
    public static void uploadShareEvent(Context context, int state, int platform) {
        String params = new Event().put("state", state).put("platform", platform).toString();
        customEvent(context, "ndsdk_share", "share", params, "share");
    }

    public static void exceptionEvent(Context context, Exception exception, int level, String category) {
        exceptionEvent(context, exception, level, category, "");
    }

    public static void exceptionEvent(Context context, Exception exception, int level, String category, String params) {
        NdAnalytics.exceptionEvent(context, exception, 0, level, category, params);
        notify("exception", new Event().put("message", exception.getMessage()).put("level", level)
                .put("category", category).put("params", params));
    }

    /**
     * Network failures and cancellations are logged at level 3, every other failure at level 1.
     */
    public static int getExceptionLogLevel(int code) {
        if (code == NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL || code == NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL) {
            return 3;
        }
        return 1;
    }

    private static void notify(String eventType, Event event) {
        ListenerManager.notifyAnalyticsEvent(eventType, event.toString());
    }

    /** A JSON object built in one expression. */
    private static class Event {
        private final JSONObject json = new JSONObject();

        Event put(String name, Object value) {
            try {
                json.put(name, value);
            } catch (JSONException e) {
            }
            return this;
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
