package com.nd.overseas.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of one HttpClient request on the looper it was made with. Exactly one of
 * these is told per request:
 * onResponse - the server answered 200-399, and the body is in the request's Payload;
 * onStatusCode - the server answered another status (the body is not read);
 * onException - no answer could be had (responseCode -1) or its body could not be read
 * (responseCode is the status);
 * onError - the request could not be made (responseCode -1), as for a URL that is not http(s).
 * A listener not set is skipped.
 */
public class RequestTask {

    public interface OnResponseListener {
        void onResponse(int requestId, int responseCode);
    }

    public interface OnErrorListener {
        void onError(int requestId, int responseCode);
    }

    public interface OnExceptionListener {
        void onException(int requestId, int responseCode, Exception e);
    }

    public interface OnStatusCodeListener {
        void onStatusCode(int requestId, int statusCode);
    }

    private final Handler handler;
    private OnResponseListener responseListener;
    private OnErrorListener errorListener;
    private OnExceptionListener exceptionListener;
    private OnStatusCodeListener statusCodeListener;

    public RequestTask(Looper looper) {
        handler = new Handler(looper);
    }

    public void setResponseListener(OnResponseListener listener) {
        responseListener = listener;
    }

    public void setErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setExceptionListener(OnExceptionListener listener) {
        exceptionListener = listener;
    }

    public void setStatusCodeListener(OnStatusCodeListener listener) {
        statusCodeListener = listener;
    }

    void deliverResponse(final int requestId, final int responseCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (responseListener != null) {
                    responseListener.onResponse(requestId, responseCode);
                }
            }
        });
    }

    void deliverStatusCode(final int requestId, final int statusCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusCodeListener != null) {
                    statusCodeListener.onStatusCode(requestId, statusCode);
                }
            }
        });
    }

    void deliverException(final int requestId, final int responseCode, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (exceptionListener != null) {
                    exceptionListener.onException(requestId, responseCode, e);
                }
            }
        });
    }

    void deliverError(final int requestId, final int responseCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError(requestId, responseCode);
                }
            }
        });
    }
}
