package com.nd.union.services;

import android.content.Context;

import com.nd.union.util.LogUtils;

/**
 * Called by ComponentManager once Google Play services are found on the device.
 */
public class PlayServicesHelper {

    public static void init(Context context) {
        LogUtils.d("PlayServicesHelper init: Google Play services present");
    }
}
