package com.nd.union.util;

import android.content.Context;

import com.nd.common.utils.device.AddressUtils;

/**
 * Device identifiers and facts the union SDK sends to its server. The ones a current Android does
 * not give an ordinary app (IMSI, serial number) and the advertising id (it needs Play services'
 * ads library, which this app does not carry) are empty.
 */
public class DeviceUtils {

    /**
     * Apps cannot read the IMEI on current Android; the device's Android id stands for it, as in
     * the analytics SDK.
     */
    public static String getImei(Context context) {
        return com.nd.common.utils.device.DeviceUtils.getUniqueDeviceId(context);
    }

    public static String getImsi() {
        return "";
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAndroidId(Context context) {
        return com.nd.common.utils.device.DeviceUtils.getUniqueDeviceId(context);
    }

    public static String getIdfa() {
        return "";
    }

    public static String getSerail(Context context) {
        return "";
    }

    public static String getMac(Context context) {
        return AddressUtils.getMacAddress(context);
    }

    public static String getFirmwareVersion() {
        return com.nd.common.utils.device.DeviceUtils.getFirmwareVersion();
    }

    public static String getDeviceMode() {
        return com.nd.common.utils.device.DeviceUtils.getDeviceMode();
    }
}
