package com.nd.tool.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.nd.tool.share.model.Share;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the share library. The raw resource share_platforms maps each Share name to the
 * class of its IShare, for example {"FACEBOOK": "...FacebookInternalShare"}. init creates those
 * implementations; shares and activity events are then passed on to them.
 */
public class NdShare {

    private static final String TAG = "NdShare";

    private static Map<Share, IShare> shares = new HashMap<Share, IShare>();

    /**
     * Creates and initialises the implementation of each platform in the table. A later call
     * replaces the implementations made by an earlier one.
     */
    public static void init(Context context) {
        Map<Share, IShare> created = new HashMap<Share, IShare>();
        try {
            JSONObject table = new JSONObject(readPlatformTable(context));
            for (Share share : Share.values()) {
                String className = table.optString(share.name(), "");
                if (className.length() == 0) {
                    continue;
                }
                IShare impl = (IShare) Class.forName(className).getConstructor().newInstance();
                impl.init(context);
                created.put(share, impl);
            }
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            Log.e(TAG, "share platforms not loaded", e);
        }
        shares = created;
    }

    private static String readPlatformTable(Context context) throws IOException {
        InputStream in = context.getResources().openRawResource(R.raw.share_platforms);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Shares url on the platform. A platform without an implementation (null, not in the table,
     * or init not called yet) ends with callback.onTerminate().
     */
    public static void shareURL(Context context, Share share, String title, String description,
                                Uri image, String url, ShareCallback callback) {
        IShare impl = shares.get(share);
        if (impl == null) {
            callback.onTerminate();
            return;
        }
        impl.shareURL(context, title, description, image, url, callback);
    }

    public static void onStart(Activity activity) {
        for (IShare impl : shares.values()) {
            impl.onStart(activity);
        }
    }

    public static void onResume(Activity activity) {
        for (IShare impl : shares.values()) {
            impl.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        for (IShare impl : shares.values()) {
            impl.onPause(activity);
        }
    }

    public static void onStop(Activity activity) {
        for (IShare impl : shares.values()) {
            impl.onStop(activity);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode,
                                        Intent data) {
        for (IShare impl : shares.values()) {
            impl.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
