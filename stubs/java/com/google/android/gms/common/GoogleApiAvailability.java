/*
 * Stand-in for Google Play services' GoogleApiAvailability: whether Play services can be used on
 * this device. The run chooses it with status: ConnectionResult.SUCCESS (the default) or the code
 * of why not (Play services' codes: 1 missing, 2 update required, 3 disabled, 9 invalid).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    public static int status = ConnectionResult.SUCCESS;

    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
