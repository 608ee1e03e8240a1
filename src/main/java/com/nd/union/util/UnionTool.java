package com.nd.union.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.nd.common.utils.device.MetaDataUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionTool {
    private static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * The whole asset, or null when it is missing or cannot be read.
     */
    public static byte[] readAssetsArray(Context context, String fileName) {
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (Exception e) {
            LogUtils.w("readAssetsArray " + fileName + ": " + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * The whole asset as UTF-8 text, or null when it is missing or cannot be read.
     */
    public static String readAssets(Context context, String fileName) {
        byte[] bytes = readAssetsArray(context, fileName);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * The application's meta-data value under name as text, or null when there is none.
     */
    public static String getStringMeta(Context context, String name) {
        return MetaDataUtils.getMetaData(context, name);
    }

    /**
     * Google Play services count as present when their package is installed; the answer is given
     * at once on the calling thread.
     */
    public static void checkGoogleService(Context context, CheckGsCallback callback, String tag) {
        boolean hasGs;
        try {
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            hasGs = true;
        } catch (PackageManager.NameNotFoundException e) {
            hasGs = false;
        }
        LogUtils.d(tag + " checkGoogleService: " + hasGs);
        callback.onResult(hasGs);
    }

    /**
     * "key=value" pairs joined by "&" for logs; "" for a null Bundle.
     */
    public static String bundleToParamsStr(Bundle bundle) {
        if (bundle == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.toString();
    }

    /**
     * Every value of the Bundle under its key; an empty object for a null Bundle.
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException e) {
                LogUtils.w("bundleToJson " + key + ": " + e.getMessage());
            }
        }
        return json;
    }

    /**
     * Every value of the Bundle under its key; an empty map for a null Bundle.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }

    /**
     * Strings, booleans and numbers keep their type (int, long or double as JSON parsed them);
     * anything else (nested objects, arrays) is put as its JSON text. A null object gives an
     * empty Bundle.
     */
    public static Bundle jsonToBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) {
            return bundle;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value != JSONObject.NULL) {
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
