/*
 * Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk), with the members the app calls.
 * Nothing is sent anywhere: what the SDK would report to AppsFlyer's servers is kept, in order,
 * in received ("start", "logEvent <name> <values>", "setCustomerUserId <id>",
 * "updateServerUninstallToken <token>"). start answers the conversion listener at once: without a
 * dev key it fails, as the SDK does; with one the install is organic.
 */
package com.appsflyer;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    /** What the SDK would have reported, oldest first. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    private String devKey;
    private AppsFlyerConversionListener listener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.listener = listener;
        return this;
    }

    public void start(Context context) {
        received.add("start");
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(devKey)) {
            listener.onConversionDataFail("AppsFlyer dev key is not set");
        } else {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("af_status", "Organic");
            listener.onConversionDataSuccess(data);
        }
    }

    public String getSdkVersion() {
        return "6.0.0 (stand-in)";
    }

    public void setCustomerUserId(String id) {
        received.add("setCustomerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        received.add("logEvent " + eventName + " " + eventValues);
    }

    public void updateServerUninstallToken(Context context, String token) {
        received.add("updateServerUninstallToken " + token);
    }
}
