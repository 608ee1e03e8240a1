package com.nd.union.request;

import com.nd.paysdk.utils.HttpHelper;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.union.UnionCallback;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP requests of the union SDK to its server.
 */
public class UnionRequest {

    /**
     * Posts params as a form (a null value is sent empty) off the main thread. The answer comes on
     * the main thread: 0 and the body for HTTP 200, otherwise -1 and the error.
     */
    public static void postAsync(String url, Map<String, String> params, final UnionCallback<String> callback) {
        Map<String, String> form = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        HttpHelper.post(null, url, form, new HttpHelper.HttpCallback() {
            @Override
            public void onSuccess(byte[] response) {
                answer(callback, 0, new String(response, StandardCharsets.UTF_8));
            }

            @Override
            public void onError(String error) {
                answer(callback, -1, error);
            }
        });
    }

    private static void answer(final UnionCallback<String> callback, final int code, final String data) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.callback(code, data);
            }
        });
    }
}
