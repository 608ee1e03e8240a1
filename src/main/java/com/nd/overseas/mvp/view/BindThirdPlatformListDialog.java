/*
 * Builds an optional web page over the list of platforms the user has not bound, then runs the
 * bind flow. If the SDK's current user has no unbound list yet, AccountRequest.requestBindInfo is
 * called first and the list appears when it answers, whatever its status. Otherwise the list shows
 * at once. A picked entry goes to BasePresenter.startBind. On success, the matching binding is
 * looked up on the user before this dialog closes and the callback is called.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nd.overseas.bind.BasePresenter;
import com.nd.overseas.bind.BindSuccessCallback;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.AccountRequest;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.util.SdkUtil;

import java.util.List;

/**
 * The bind activity: its page (url with gameParam) over the platforms the logged-in account has
 * not bound yet. Picking one binds it; the callback then gets 105 with the binding as JSON
 * (PlatformBindInfo: thirdType, thirdId, thirdNick, addTime, activityReceipt). Closing the dialog
 * reports -12.
 */
public class BindThirdPlatformListDialog extends BaseDialog {
    /**
     * The caller's listener, told of a bind or a cancel.
     */
    private final NdCallbackListener<String> callback;
    /**
     * Runs the bind itself and calls back through BindSuccessCallback.
     */
    private final BasePresenter presenter = new BasePresenter();
    /**
     * Set by showPlatforms; the click handler indexes into it and startBind also receives it.
     */
    private List<ThirdPlatformEntry> platforms;

    public BindThirdPlatformListDialog(Activity activity, String url, String gameParam, String title,
                                       NdCallbackListener<String> callback) {
        super(activity, Res.layout.nd_dialog_bind_third_platform_list);
        this.callback = callback;
        ((TextView) findViewById(Res.id.nd_tv_title)).setText(title);
        WebView page = findViewById(Res.id.nd_web_view);
        // An empty url hides the page. Otherwise a non-empty gameParam is added after a '?': url
        // 'u' with gameParam 'a=1' loads 'u?a=1'.
        if (TextUtils.isEmpty(url)) {
            page.setVisibility(View.GONE);
        } else {
            // A plain WebViewClient makes links open inside this WebView instead of leaving for a
            // browser.
            page.setWebViewClient(new WebViewClient());
            page.loadUrl(TextUtils.isEmpty(gameParam) ? url : url + "?" + gameParam);
        }
        ((ListView) findViewById(Res.id.nd_lv_third_platform)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bind(platforms.get(position));
            }
        });
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        // With no user, the request is skipped and the list is built at once.
        if (user != null && user.getUnBindPlatformList() == null) {
            showLoading();
            AccountRequest.requestBindInfo(activity, new NdCallbackListener<Void>() {
                @Override
                public void callback(int status, Void data) {
                    // The answer's status is not checked: the list is built from whatever the user
                    // then holds.
                    hideLoading();
                    showPlatforms();
                }
            }, user.getUserName());
        } else {
            showPlatforms();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes first, then reports the cancel code with null data.
        closeDialog();
        callback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
    }

    private void showPlatforms() {
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        // The rows are built from every platform the manager knows, together with the user's
        // unbound list; with no user, that second argument is null.
        platforms = SdkUtil.toPlatformList(ThirdPlatformManager.getPlatforms(), user != null ? user.getUnBindPlatformList() : null);
        ((ListView) findViewById(Res.id.nd_lv_third_platform)).setAdapter(new PlatformListAdapter(getActivityContext(), platforms, null));
    }

    private void bind(ThirdPlatformEntry entry) {
        presenter.startBind(this, entry, platforms, true, new BindSuccessCallback() {
            @Override
            public void onBindSuccess(ThirdPlatformEntry bound) {
                PlatformBindInfo info = null;
                NdUserInfo user = SdkManager.getInstance().getUserInfo();
                // When several bindings share the platform's code, the loop keeps the last; if
                // none matches, an empty string is sent instead of JSON.
                if (user != null && user.getHasBindPlatformList() != null) {
                    for (PlatformBindInfo item : user.getHasBindPlatformList()) {
                        if (item.getThirdType() == bound.getPlatform().getCode()) {
                            info = item;
                        }
                    }
                }
                // The dialog closes before the callback runs.
                closeDialog();
                callback.callback(NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_BIND, info != null ? new Gson().toJson(info) : "");
            }
        });
    }
}
