package com.nd.overseas.bind;

import android.app.Activity;

import com.nd.overseas.api.AccountApi;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.api.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.AccountRequest;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.widget.NdToast;

import org.json.JSONObject;

import java.util.List;

/**
 * Base of the presenters that bind third-party accounts to the logged-in account.
 */
public class BasePresenter {

    /**
     * Logs in to the entry's platform, binds that account to the logged-in one on the server and
     * refreshes the bound-platform lists; then the rows of list for that platform carry the bound
     * account's openId and callback is told. A refused bind shows the server's message.
     */
    public void startBind(final BaseView view, final ThirdPlatformEntry entry, final List<ThirdPlatformEntry> list,
                          boolean showLoading, final BindSuccessCallback callback) {
        authorize(view, showLoading, entry, new ThirdAuthHelper.AuthCallback() {
            @Override
            public void onResult(int platformCode, final String jsonString) {
                final Activity activity = view.getActivityContext();
                AccountApi.bindThirdAccount(activity, platformCode, jsonString, new NdCallbackListener<NdUserInfo>() {
                    @Override
                    public void callback(int status, NdUserInfo user) {
                        if (status != 0) {
                            view.hideLoading();
                            NdToast.httpToast(activity, this, Res.string.nd_bind_faild);
                            return;
                        }
                        AccountRequest.requestBindInfo(activity, new NdCallbackListener<Void>() {
                            @Override
                            public void callback(int code, Void data) {
                                view.hideLoading();
                                if (code != 0 && SdkManager.getInstance().getUserInfo() != null) {
                                    SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                                    SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                                }
                                String openId = null;
                                try {
                                    openId = new JSONObject(jsonString).optString("openId");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (list != null) {
                                    for (ThirdPlatformEntry row : list) {
                                        if (row != null && row.getPlatform() == entry.getPlatform()) {
                                            row.setOpenId(openId);
                                        }
                                    }
                                }
                                callback.onBindSuccess(entry);
                            }
                        }, user.getUserName());
                    }
                });
            }
        });
    }

    /**
     * Logs in to the entry's platform again, as ThirdAuthHelper.authorize does.
     */
    public void authorize(BaseView view, boolean showLoading, ThirdPlatformEntry entry, ThirdAuthHelper.AuthCallback callback) {
        ThirdAuthHelper.authorize(view, showLoading, entry, callback);
    }
}
