package com.nd.common.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device ids sent at init: a union device id made once per install, the Android id and the
 * OAID (empty: no OAID provider is part of this app).
 */
public class DeviceHelper {
    private static DeviceHelper instance;

    private String unionDeviceId;
    private String androidId;
    private String oaid;

    public static synchronized DeviceHelper getInstance() {
        if (instance == null) {
            instance = new DeviceHelper();
        }
        return instance;
    }

    /**
     * Reads the ids on the calling thread, then hands them to callback.
     */
    public void init(Context context, InitCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("nd_device", Context.MODE_PRIVATE);
        String id = prefs.getString("union_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("union_device_id", id).commit();
        }
        unionDeviceId = id;
        String android = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidId = android == null ? "" : android;
        oaid = "";
        callback.onInitialized(unionDeviceId, androidId, oaid);
    }

    public String getUnionDeviceId() {
        return unionDeviceId;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getOaid() {
        return oaid;
    }

    public interface InitCallback {
        void onInitialized(String unionDeviceId, String androidId, String oaid);
    }
}
