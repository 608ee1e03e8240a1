package com.nd.union;

public final class BuildConfig {

    /**
     * Key of the union.component.dat asset. The key is not part of this source tree.
     */
    public static final String DES_KEY = "";
}
