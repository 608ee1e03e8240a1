/*
 * Receives whether Google Play services were found on the device.
 */
package com.nd.union.util;

public interface CheckGsCallback {
    void onResult(boolean hasGoogleService);
}
