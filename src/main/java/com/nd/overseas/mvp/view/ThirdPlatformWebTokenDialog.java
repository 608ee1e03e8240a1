package com.nd.overseas.mvp.view;

import android.app.Activity;

import com.nd.overseas.bind.BindResultInterceptor;
import com.nd.overseas.mvp.view.api.WebBindView;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

/**
 * The security centre's page that binds or unbinds the platform account of platformType, opened
 * with a web token; the page's result reaches the listener through BindResultInterceptor.
 */
public class ThirdPlatformWebTokenDialog extends WebTokenDialog implements WebBindView {

    public ThirdPlatformWebTokenDialog(Activity activity, String url, String token, int platformType,
                                       NdCallbackListener<PlatformBindInfo> listener) {
        super(activity, url, token);
        webView.setWebViewClient(new BindResultInterceptor(this, platformType, listener));
    }
}
