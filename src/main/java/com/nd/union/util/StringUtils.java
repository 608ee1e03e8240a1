package com.nd.union.util;

import android.text.TextUtils;

import java.util.Map;
import java.util.TreeMap;

public class StringUtils {

    /**
     * The string a request's sign is made from: "key=value" pairs sorted by key, joined with "&".
     * With skipEmpty, keys whose value is null or empty are left out; otherwise a null value is
     * written as empty.
     */
    public static String getSignParam(Map<String, String> params, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            String value = entry.getValue() == null ? "" : entry.getValue();
            if (skipEmpty && TextUtils.isEmpty(value)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
