package com.nd.paysdk.utils;

public class ParamUtils {

    /**
     * Returns the value of one key=value element (everything after the first '='), or null when
     * the element is not for key.
     */
    public static String getValue(String key, String keyValuePair) {
        String prefix = key + "=";
        if (!keyValuePair.startsWith(prefix)) {
            return null;
        }
        return keyValuePair.substring(prefix.length());
    }
}
