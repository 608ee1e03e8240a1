package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.r.Res;

import java.util.HashMap;
import java.util.Map;

/**
 * A web page of the account server (balance, customer service, security centre), opened with the
 * user's web token in the "token" request header. The token is empty for a logged-out user.
 */
public class WebTokenDialog extends BaseDialog {
    protected WebView webView;

    public WebTokenDialog(Activity activity, String url, String token) {
        super(activity, Res.layout.nd_dialog_web);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(Res.id.nd_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        webView = findViewById(Res.id.nd_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page, not in a browser.
        webView.setWebViewClient(new WebViewClient());
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("token", token);
        webView.loadUrl(url, headers);
    }
}
