/*
 * Sends form-encoded HTTP POST requests and reports the outcome through a two-method callback.
 * buildQuery turns a string map into key=value pairs joined by '&', URL-encoding each value as
 * UTF-8. post hands the request to ThreadUtils.runOnSubThread, sets timeouts and form headers,
 * writes the body, and calls onSuccess with the full body only for HTTP 200. Any other status
 * gives onError("network_error"), and an IOException gives onError with its message. Callbacks run
 * on the thread that performed the request, so callers must switch threads themselves before
 * touching UI.
 */
package com.nd.paysdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpHelper {
    static final String TAG = "b";

    private static String buildQuery(Map<String, String> params) {
        StringBuilder postBody = new StringBuilder();
        boolean first = true;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first) {
                    first = false;
                } else {
                    postBody.append("&");
                }
                // Keys are appended as they are and only values are encoded; for example the value
                // "a b&c" becomes "a+b%26c". Pair order follows the map's iteration order.
                postBody.append(entry.getKey()).append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            // Any exception ends the loop, and the body built up to that point is returned.
            e.printStackTrace();
        }
        return postBody.toString();
    }

    public static void post(
        final Context context, final String url, final Map<String, String> params,
        final HttpCallback callback
    ) {
        // Called from the main thread, the request runs on the pool; called from another thread,
        // it runs right away on that thread and blocks it.
        ThreadUtils.runOnSubThread(new Runnable() {
            URL requestUrl = null;
            HttpURLConnection httpConn = null;

            @Override public void run() {
                String postBody = buildQuery(params);
                // getBytes uses the platform default charset; the encoded body is plain ASCII, so
                // the byte count matches the character count.
                byte[] postBodyBytes = postBody.getBytes();
                try {
                    requestUrl = new URL(url);
                    httpConn = (HttpURLConnection) requestUrl.openConnection();
                    // The connect timeout is 15 seconds and the read timeout below is 30 seconds;
                    // expiry shows up as an IOException and goes to onError.
                    httpConn.setConnectTimeout(1000 * 15);
                    httpConn.setDoInput(true);
                    httpConn.setDoOutput(true);
                    httpConn.setRequestMethod("POST");
                    httpConn.setUseCaches(false); //POST方式不能缓存数据，需要手动设置使用缓存的值为FALSE
                    httpConn.setRequestProperty("Charset", "UTF-8");
                    httpConn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                    httpConn.setRequestProperty("Content-Length",
                        String.valueOf(postBodyBytes.length));
                    httpConn.setReadTimeout(1000 * 30);
                    //准备写入参数
                    OutputStream outStram = httpConn.getOutputStream();
                    outStram.write(postBodyBytes);
                    // getResponseCode sends the request and waits for the status; any status other
                    // than 200, including other 2xx codes, is reported as "network_error".
                    if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream instream = httpConn.getInputStream();
                        byte[] response = readStream(instream);
                        callback.onSuccess(response);
                    } else {
                        callback.onError("network_error");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // getMessage can be null, and NotifyRequest turns that into the text "null".
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * A read error is passed on to the caller, so a partial body never reaches onSuccess.
     */
    private static byte[] readStream(InputStream instream) throws IOException {
        // Reads in 1024-byte chunks until end of stream and returns the bytes collected.
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int len = 0;
            while ((len = instream.read(buffer)) != -1) {
                outstream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return outstream.toByteArray();
    }

    public interface HttpCallback {
        void onSuccess(byte[] response);

        void onError(String error);
    }
}
