package com.nd.overseas.net;

import android.app.Activity;

import com.nd.paysdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Asynchronous HTTP: each request runs off the UI thread, and its outcome goes to a RequestTask.
 */
public class HttpClient {
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    private static final HttpClient instance = new HttpClient();

    private final AtomicInteger lastId = new AtomicInteger();
    /** The task of each request still running. */
    private final Map<Integer, RequestTask> running = new ConcurrentHashMap<Integer, RequestTask>();

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * Sends a GET, or with postData a POST of it as JSON, and returns the request's id. The answer
     * body goes into payload. The outcome is dropped when activity (if given) has finished by then.
     */
    public int send(final String url, final Payload payload, final byte[] postData, RequestTask task, final Activity activity) {
        final int requestId = lastId.incrementAndGet();
        running.put(requestId, task);
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                execute(requestId, url, payload, postData, activity);
            }
        });
        return requestId;
    }

    /**
     * Hands the outcome of a request still running to task instead; a finished request is not
     * affected.
     */
    public void setCallback(int requestId, RequestTask task) {
        if (running.containsKey(requestId)) {
            running.put(requestId, task);
        }
    }

    private void execute(int requestId, String url, Payload payload, byte[] postData, Activity activity) {
        int status = -1;
        HttpURLConnection connection = null;
        try {
            URL target;
            try {
                target = new URL(url);
            } catch (IOException e) {
                target = null;
            }
            if (target == null || !target.getProtocol().startsWith("http")) {
                RequestTask task = finish(requestId, activity);
                if (task != null) {
                    task.deliverError(requestId, -1);
                }
                return;
            }
            connection = (HttpURLConnection) target.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(postData);
                out.close();
            }
            status = connection.getResponseCode();
            if (status < 200 || status >= 400) {
                RequestTask task = finish(requestId, activity);
                if (task != null) {
                    task.deliverStatusCode(requestId, status);
                }
                return;
            }
            payload.setData(read(connection.getInputStream()));
            RequestTask task = finish(requestId, activity);
            if (task != null) {
                task.deliverResponse(requestId, status);
            }
        } catch (IOException e) {
            RequestTask task = finish(requestId, activity);
            if (task != null) {
                task.deliverException(requestId, status, e);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The request's task, or null when its activity has finished. */
    private RequestTask finish(int requestId, Activity activity) {
        RequestTask task = running.remove(requestId);
        if (activity != null && activity.isFinishing()) {
            return null;
        }
        return task;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
