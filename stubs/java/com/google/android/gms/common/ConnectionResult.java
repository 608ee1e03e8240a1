/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms:play-services-base):
 * the outcome of connecting to Play services (SUCCESS, or the code of why not).
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in has no text for its codes. */
    public String getErrorMessage() {
        return null;
    }
}
