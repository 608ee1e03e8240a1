/*
 * Maps each step of the SDK's own calls to a fixed event code and funnels it through onEvent,
 * which packs code, category, user and extra into one Bundle for ComponentManager. Login success
 * is the only step that skips onEvent; it sends its own Bundle with the account id and a "union"
 * source. Failure methods turn their code and message into a small JSON text through error. The
 * category is looked up from the passed sdk on every call, so nothing is cached between events.
 */
package com.nd.union.analy;

import android.content.Context;
import android.os.Bundle;

import com.nd.union.IGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.util.UnionTool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The union SDK's own analytics of its calls. Each call and result goes to the components as an
 * "onEvent" message (eventCode, eventName, category, userId, extra), a successful login as
 * "onLogin"; the analytics component turns them into events. The category is the channel's
 * platform id, "" while no channel is loaded.
 */
public class AnalyHelper {

    public static void logInit(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_init", null, extra);
    }

    public static void logOnInitSuccess(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_init_success", null, extra);
    }

    public static void logOnInitFail(Context context, IGameSDK sdk, int code, String msg) {
        onEvent(context, sdk, "union_init_fail", null, error(code, msg));
    }

    public static void logLogin(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_login", null, extra);
    }

    /**
     * Sends "onLogin" rather than "onEvent", so components see login success as a separate message
     * type that carries no eventCode.
     */
    public static void logOnLoginSuccess(Context context, IGameSDK sdk, String accountId) {
        Bundle params = new Bundle();
        params.putString("userId", accountId);
        params.putString("category", category(sdk));
        params.putString("source", "union");
        ComponentManager.getInstance().sendComponentMessage(context, "onLogin", params);
    }

    public static void logOnLoginCancel(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_login_cancel", null, extra);
    }

    public static void logOnLoginFail(Context context, IGameSDK sdk, int code, String msg) {
        onEvent(context, sdk, "union_login_fail", null, error(code, msg));
    }

    public static void logSwitchAccount(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_switch_account", null, extra);
    }

    public static void logLogout(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_logout", null, extra);
    }

    public static void logOnExitGame(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_exit_game", null, extra);
    }

    public static void logSendMessage(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_send_message", null, extra);
    }

    public static void logOnSendMessage(Context context, IGameSDK sdk, String extra) {
        onEvent(context, sdk, "union_on_send_message", null, extra);
    }

    /**
     * The game's own eventName becomes the event code, and a null params Bundle gives "{}" as the
     * extra.
     */
    public static void logTrackEvent(Context context, IGameSDK sdk, String accountId, String eventName, Bundle params) {
        onEvent(context, sdk, eventName, accountId, UnionTool.bundleToJson(params).toString());
    }

    public static void logPayNotifySuccess(Context context, IGameSDK sdk, String accountId, String data) {
        onEvent(context, sdk, "union_pay_notify_success", accountId, data);
    }

    public static void logPayNotifyFail(Context context, IGameSDK sdk, String accountId, String data) {
        onEvent(context, sdk, "union_pay_notify_fail", accountId, data);
    }

    /**
     * eventCode is written under both eventCode and eventName, so the two keys always match. Only
     * logTrackEvent and the pay-notify methods pass a userId; every other caller passes null.
     */
    private static void onEvent(Context context, IGameSDK sdk, String eventCode, String userId, String extra) {
        Bundle params = new Bundle();
        params.putString("eventCode", eventCode);
        params.putString("eventName", eventCode);
        params.putString("category", category(sdk));
        params.putString("userId", userId);
        params.putString("extra", extra);
        ComponentManager.getInstance().sendComponentMessage(context, "onEvent", params);
    }

    /**
     * A null sdk gives "". A non-null one gives whatever getPlatformId returns, null included.
     */
    private static String category(IGameSDK sdk) {
        return sdk != null ? sdk.getPlatformId() : "";
    }

    /**
     * Example: code 2 with msg "timeout" gives {"code":2,"msg":"timeout"}. With a null msg,
     * JSONObject.put removes the key, leaving only {"code":2}.
     */
    private static String error(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (JSONException e) {
        }
        return json.toString();
    }
}
