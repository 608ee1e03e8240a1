/*
 * Manages a user's third-party account bindings through ThirdBindView, reporting outcomes as a
 * code and string to the callback given at construction. findBindInfo and getPlatformIcon are
 * plain lookups on the current user's bind list and the Platform enum. Unbinding authorizes with
 * the platform, then requests an unbind web token, then opens a web-token dialog whose listener
 * reports success or failure. Verifying authorizes, then calls verifyThirdAccount and passes the
 * bind info on as JSON. Each stage, and the bind-activity check in isBindAvailable, records
 * analytics events tagged with the platform name.
 */
package com.nd.overseas.bind;

import com.google.gson.Gson;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.ThirdPlatformWebTokenDialog;
import com.nd.overseas.mvp.view.api.ThirdBindView;
import com.nd.overseas.net.SdkRequest;
import com.nd.overseas.net.entity.WebTokenResult;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdLoginManager;
import com.nd.overseas.ui.bind.contract.ThirdBindContract;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

public class ThirdBindPresenter extends BasePresenter implements ThirdBindContract {
    /**
     * Receives an empty string on unbind success, bind-info JSON on verify success, and a
     * getResult() message on unbind failure.
     */
    private NdCallbackListener<String> callback;
    private ThirdBindView view;

    public ThirdBindPresenter(ThirdBindView view, NdCallbackListener<String> callback){
        this.view = view;
        this.callback = callback;
    }

    @Override
    public PlatformBindInfo findBindInfo(int thirdType){
        NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
        PlatformBindInfo bindInfo = null;
        if (userInfo != null) {
            List<PlatformBindInfo> bindList = userInfo.getHasBindPlatformList();
            if (bindList != null && !bindList.isEmpty()) {
                for (PlatformBindInfo info : bindList) {
                    if (info != null && thirdType == info.getThirdType()) {
                        bindInfo = info;
                        break;
                    }
                }
            }
        }
        return bindInfo;
    }

    @Override
    public int getPlatformIcon(int platformType){
        // NONE and any platform without its own case both map to the guest icon; for example, a
        // type that resolves to GOOGLE_GAME gets nd_icon_login_google_game.
        int iconResId;
        switch (Platform.getPlatform(platformType)) {
            case NONE:
                iconResId = Res.drawable.nd_icon_login_guest;
                break;
            case FACEBOOK:
                iconResId = Res.drawable.nd_icon_login_facebook;
                break;
            case INSTAGRAM:
                iconResId = Res.drawable.nd_icon_login_instagram;
                break;
            case LINE:
                iconResId = Res.drawable.nd_icon_login_line;
                break;
            case VTC:
                iconResId = Res.drawable.nd_icon_login_vtc;
                break;
            case GOOGLE:
                iconResId = Res.drawable.nd_icon_login_googleplay;
                break;
            case GOOGLE_GAME:
                iconResId = Res.drawable.nd_icon_login_google_game;
                break;
            case VK:
                iconResId = Res.drawable.nd_icon_login_vk;
                break;
            case WE_CHAT:
                iconResId = Res.drawable.nd_icon_login_wechat;
                break;
            default:
                iconResId = Res.drawable.nd_icon_login_guest;
                break;
        }
        return iconResId;
    }

    @Override
    public void unbindPlatform(final String url, final String openId, final int platformType){
        if (SdkManager.getInstance().getUserInfo() != null) {
            final Platform platform = Platform.getPlatform(platformType);
            ThirdPlatformEntry entry = SdkUtil.findPlatform(ThirdLoginManager.getRegisteredPlatforms(), platform, "", false);
            authorize(view, true, entry, new ThirdAuthHelper.AuthCallback() {
                @Override
                public void onResult(int platformCode, String jsonString) {
                    // The platform code from authorization, not the platformType argument, is what
                    // the token request and dialog receive.
                    requestUnbindToken(url, openId, platformCode, platform.getName(), jsonString);
                }
            });
            // Logged right after authorize is called, whatever the authorization's later outcome.
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind",
                    "三方账号解绑", "{\"source\":\"" + platform.getName() + "\"}", "三方平台关联");
        }
    }

    private void requestUnbindToken(final String url, final String openId, final int platformType,
                                    final String sourceName, String authJson){
        SdkRequest.getUnbindWebToken(view.getActivityContext(), platformType, authJson, openId, new NdCallbackListener<WebTokenResult>() {
            @Override
            public void callback(int code, WebTokenResult tokenRecord) {
                if (tokenRecord != null) {
                    final String newUrl = url + "?" + tokenRecord.getQuery();
                    LogDebug.d("ThirdBindInfoPresenter", "newUrl=" + newUrl, view.getActivityContext());
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_success",
                            "获取解绑的TOKEN成功", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                    // The four parameter types must line up with the four arguments below: URL,
                    // token, platform code, listener.
                    LoadingIndicator.showDialog(ThirdPlatformWebTokenDialog.class, view.getActivityContext(),
                            new Class<?>[]{String.class, String.class, int.class, NdCallbackListener.class},
                            new Object[]{
                                    newUrl,
                                    tokenRecord.getToken(),
                                    platformType,
                                    new NdCallbackListener<PlatformBindInfo>() {
                                        @Override
                                        public void callback(int callbackType, PlatformBindInfo data) {
                                            // Only this code counts as success, which closes the
                                            // bind dialog and sends an empty string; any other
                                            // code is forwarded with getResult() and logged as
                                            // both a failure event and an exception event.
                                            if (callbackType == NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND) {
                                                view.closeDialog();
                                                callback.callback(callbackType, "");
                                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_success",
                                                        "三方解绑成功", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                                            } else {
                                                callback.callback(callbackType, getResult());
                                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_unbind_fail",
                                                        "三方解绑失败", "{\"source\":\"" + sourceName + "\"}", "三方平台关联");
                                                AnalyticsHelper.exceptionEvent(view.getActivityContext(),
                                                        new Exception("三方平台解绑失败#" + sourceName + "#" + callbackType + "#" + getResult()),
                                                        AnalyticsHelper.getExceptionLogLevel(callbackType), "三方平台关联");
                                            }
                                        }
                                    }
                            });
                } else {
                    // A null token record is treated as failure whatever the code; it is reported
                    // by toast, failure event and exception event.
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                    AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_get_unbind_web_token_fail",
                            "获取解绑的TOKEN失败", "{\"source\":\"" + sourceName + "\",\"errorCode\":" + code + ",\"errorMsg\":\"" + getResult() + "\"}", "三方平台关联");
                    AnalyticsHelper.exceptionEvent(view.getActivityContext(),
                            new Exception("获取解绑的TOKEN失败#" + sourceName + "#" + code + "#" + getResult()),
                            AnalyticsHelper.getExceptionLogLevel(code), "三方平台关联");
                }
                // Hides the loading indicator in both branches, after the dialog or the error has
                // been shown.
                view.hideLoading();
            }
        });
    }

    @Override
    public void verifyPlatform(final int platformType, final String openId){
        if (SdkManager.getInstance().getUserInfo() != null) {
            final Platform platform = Platform.getPlatform(platformType);
            ThirdPlatformEntry entry = SdkUtil.findPlatform(ThirdLoginManager.getRegisteredPlatforms(), platform, "", false);
            authorize(view, true, entry, new ThirdAuthHelper.AuthCallback() {
                @Override
                public void onResult(int platformCode, String jsonString) {
                    SdkRequest.verifyThirdAccount(view.getActivityContext(), new NdCallbackListener<PlatformBindInfo>() {
                        @Override
                        public void callback(int code, PlatformBindInfo bindInfo) {
                            // On code 0, loading is hidden before the callback gets the CHECK code
                            // with Gson JSON of the bind info, or "" if it is null; the dialog
                            // closes after that.
                            if (code == 0) {
                                view.hideLoading();
                                Gson gson = new Gson();
                                callback.callback(NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_CHECK,
                                        bindInfo != null ? gson.toJson(bindInfo) : "");
                                view.closeDialog();
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify_success",
                                        "三方验证成功", "{\"source\":\"" + platform.getName() + "\"}", "三方平台关联");
                            } else {
                                view.hideLoading();
                                NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_verify_faild);
                                AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify_fail",
                                        "三方验证失败", "{\"source\":\"" + platform.getName() + "\", \"errorCode\":" + code + ",\"errorMsg\":\"" +
                                                getResult() + "\"}", "三方平台关联");
                                AnalyticsHelper.exceptionEvent(view.getActivityContext(), new Exception("三方验证失败#" + platform.getName() + "#" + code + "#" + getResult()),
                                        AnalyticsHelper.getExceptionLogLevel(code), "三方平台关联");
                            }
                        }
                    }, platformCode, jsonString, openId);
                }
            });
            AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_verify", "三方账号验证",
                    "{\"source\":\"" + platform.getName() + "\"}", "三方平台关联");
        }
    }

    @Override
    public boolean isBindAvailable(int userStatus, int activityStatus, long curTimestamp, long startTimestamp, long endTimestamp) {
        if (userStatus == 1) {
            // A zero timestamp means "use the device time"
            if (curTimestamp == 0L) {
                curTimestamp = System.currentTimeMillis();
            }
            if (curTimestamp > startTimestamp && curTimestamp < endTimestamp && activityStatus == 1) {
                return true;
            }
        }
        AnalyticsHelper.customEvent(view.getActivityContext(), "ndsdk_third_account_bind_disable", "三方绑定活动不可用",
                "{\"source\" : \"platform_verify\"}", "三方平台关联");
        return false;
    }
}
