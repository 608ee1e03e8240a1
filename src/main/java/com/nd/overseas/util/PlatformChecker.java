package com.nd.overseas.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Gates the VTC login, which serves players in Vietnam.
 */
public class PlatformChecker {

    /**
     * True when the SIM (or, without one, the network) is Vietnamese; with neither known, when the
     * device's locale is Vietnam.
     */
    public static boolean isVtcAvailable(Context context) {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (TextUtils.isEmpty(country)) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return "vn".equalsIgnoreCase(country);
    }
}
