/*
 * Fixed build constants for the release build of this package, as public static finals readable
 * without an instance.
 */
package com.nd.paysdk;

/**
 * Build metadata.
 */
public final class BuildInfo {

    public static final String BUILD_TYPE = "release";
    public static final String PACKAGE_NAME = "com.nd.paysdk";
    public static final String VERSION_NAME = "2.4.7.220406";
    public static final int VERSION_CODE = 247220406;
    public static final boolean DEBUG = false;
}
