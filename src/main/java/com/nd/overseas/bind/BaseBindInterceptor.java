package com.nd.overseas.bind;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.mvp.view.api.WebBindView;

/**
 * The web client of a bind or unbind page: each page the page goes to is first offered to
 * interceptUrl, and a URL it handles is not loaded.
 */
public abstract class BaseBindInterceptor extends WebViewClient {
    protected WebBindView mView;

    public BaseBindInterceptor(WebBindView view) {
        mView = view;
    }

    /**
     * True when url carried a result that was handled.
     */
    protected abstract boolean interceptUrl(WebView view, String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return interceptUrl(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return interceptUrl(view, request.getUrl().toString());
    }
}
