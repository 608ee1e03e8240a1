package com.nd.common.utils.param;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the string that checksums are taken over: "key=value" pairs sorted by key and joined with
 * "&", leaving out excludeKeys. A null value is written as empty.
 */
public class ParamUtils {

    public static String toQueryString(Map<String, Object> params, boolean encode, String... excludeKeys) {
        Map<String, Object> sorted = new TreeMap<String, Object>(params);
        for (String key : excludeKeys) {
            sorted.remove(key);
        }
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, Object> entry : sorted.entrySet()) {
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(entry.getKey()).append('=').append(value);
        }
        return query.toString();
    }
}
