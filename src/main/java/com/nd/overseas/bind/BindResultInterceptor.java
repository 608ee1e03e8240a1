/*
 * Watches the URLs a bind web page navigates to and turns its about:blank bind and unbind signals
 * into results for the caller. The query's result parameter is parsed as JSON. On the success code
 * the server's bind info is fetched again, and the platform given at construction is looked up in
 * the bound or unbound list to confirm the change. Each failure (server error code, bad JSON,
 * failed request, or platform absent from the list) shows a toast, logs an analytics exception,
 * passes the message and a status to the callback, and closes the dialog. After a confirmed change
 * the user info is refreshed in the background.
 */
package com.nd.overseas.bind;

import android.text.TextUtils;
import android.webkit.WebView;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.mvp.view.api.WebBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.AccountRequest;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.widget.NdToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BindResultInterceptor extends BaseBindInterceptor {

    /**
     * Numeric third-party type, matched against getThirdType() of each entry in the bind lists.
     */
    private int platformType;
    /**
     * Used only in analytics messages; it stays null if the type maps to no Platform.
     */
    private String platformName;
    private NdCallbackListener<PlatformBindInfo> bindCallback;

    public BindResultInterceptor(
            WebBindView view, int thirdType, NdCallbackListener<PlatformBindInfo> callback) {
        super(view);
        platformType = thirdType;
        Platform platform = Platform.getPlatform(thirdType);
        if (platform != null) {
            platformName = platform.getName();
        }
        bindCallback = callback;
    }

    @Override
    protected boolean interceptUrl(WebView view, String url) {

        boolean isHandledBind = false;

        // Returns true only when handleBindResult read a result; other URLs and unreadable results
        // return false.
        if (url.indexOf("about:blank?Do=bind") != -1) {
            isHandledBind = handleBindResult(url, true);
        } else if (url.indexOf("about:blank?Do=unBind") != -1) {
            isHandledBind = handleBindResult(url, false);
        }

        return isHandledBind;
    }

    /**
     * Returns false when the URL has no query, no "result" value, or the value is not valid JSON.
     * new JSONObject(null) throws and is caught here. Any exception thrown by the follow-up calls
     * inside the try also leaves the result false; a caught exception takes the error path with an
     * empty code.
     */
    private boolean handleBindResult(String url, boolean isBind) {
        boolean handle = false;
        // A null map skips straight to returning false, with no callback at all.
        Map<String, String> map = parseQueryParams(url);
        if (map != null) {
            String resultJson = map.get("result");
            try {
                JSONObject jsonObject = new JSONObject(resultJson);
                String errorCode = jsonObject.optString("Code", "");
                String errorMsg = jsonObject.optString("Message");

                // Only this exact code string counts as success. Any other code, including the
                // empty one used when Code is absent, takes the error path with the server's
                // Message.
                if ("20602".equals(errorCode)) { // 操作成功，再校验绑定列表
                    if (isBind) {
                        checkHasBoundPlatform();
                    } else {
                        checkUnBoundPlatform();
                    }
                } else {
                    if (isBind) {
                        onBindError(errorCode, errorMsg);
                    } else {
                        onUnbindError(errorCode, errorMsg);
                    }
                }
                // Set after the error path too, so a server-reported failure still counts as
                // handled.
                handle = true;
            } catch (Exception e) {
                if (isBind) {
                    onBindError("", null);
                } else {
                    onUnbindError("", null);
                }
            }
        }
        return handle;
    }

    /**
     * 请求用户信息接口，失败时重试，最多请求3次
     */
    private void retryPlatformCheck() {
        // The counter lives in the listener, which passes itself to each retry, so failures count
        // across calls. Three failures in a row mean three requests in all, and then it stops.
        // Neither outcome reaches bindCallback.
        AccountRequest.refreshUserInfo(mView.getActivityContext(), new NdCallbackListener<Void>() {
            private int retryCount = 0;

            @Override
            public void callback(int status, Void data) {
                if (status == 0) {
                    // OK
                } else {
                    retryCount ++;
                    if (retryCount < 3) {
                        AccountRequest.refreshUserInfo(mView.getActivityContext(), this);
                    }
                }
            }
        });
    }

    private void checkUnBoundPlatform() {
        // The loading indicator is hidden when the request answers. The user name sent is empty if
        // there is no user info.
        mView.showLoading();
        String userName = "";
        if (SdkManager.getInstance().getUserInfo() != null) {
            userName = SdkManager.getInstance().getUserInfo().getUserName();
        }
        AccountRequest.requestBindInfo(mView.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int status, Void data) {
                mView.hideLoading();
                if (status == 0) {
                    NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
                    // The do-while(false) runs once. break jumps to the failure path below when
                    // the list is missing or empty, and return ends the method on a match.
                    do {
                        if (userInfo != null) {
                            List<PlatformBindInfo> unBoundPlatform = userInfo.getUnBindPlatformList();
                            if (unBoundPlatform == null || unBoundPlatform.isEmpty()) {    //未绑定列表为空
                                break;
                            }
                            for (PlatformBindInfo info : unBoundPlatform) {
                                if (info != null && info.getThirdType() == platformType) {
                                    // Success reports ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND with
                                    // no data, then starts the background refresh and closes the
                                    // dialog.
                                    bindCallback.callback(NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND, null);
                                    retryPlatformCheck();
                                    mView.closeDialog();
                                    return;    //当前平台在未绑定列表中,解绑成功
                                }
                            }
                        }
                    } while (false);

                    // A successful request that did not confirm the platform is passed on as
                    // status -1.
                    status = -1;
                } else {
                    if (SdkManager.getInstance().getUserInfo() != null) {
                        // A failed request keeps its own status and clears both cached bind lists
                        // on the user info.
                        SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                        SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                }
                AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception("安全中心解绑失败#" + platformName + "#" + status + "#" + getResult()), 1, "三方平台关联");
                // The message falls back to the generic bind-failure string when the request gave
                // none.
                String message = getResult();
                if (TextUtils.isEmpty(message)) {
                    message = mView.getActivityContext().getString(Res.string.nd_bind_faild);
                }
                NdToast.showToast(mView.getActivityContext(), message);
                bindCallback.setResult(message);
                bindCallback.callback(status, null);
                mView.closeDialog();//校验失败关闭弹窗
            }
        }, userName);
    }

    /**
     * Handles a server-reported unbind failure: it logs the code and message, uses the generic
     * failure string for an empty message, and always passes -1 to the caller.
     */
    private void onUnbindError(String errorCode, String errorMsg) {
        AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception("安全中心解绑失败#" + platformName + "#" + errorCode + "#" + errorMsg), 1, "三方平台关联");
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = mView.getActivityContext().getString(Res.string.nd_bind_faild);
        }

        NdToast.showToast(mView.getActivityContext(), errorMsg);
        bindCallback.setResult(errorMsg);
        bindCallback.callback(-1, null);
        mView.closeDialog();
    }

    /**
     * 第三方平台绑定成功后，请求用户信息接口，检查此次绑定的平台是否在已绑定的列表中.
     */
    private void checkHasBoundPlatform() {
        // Same flow as checkUnBoundPlatform, but it confirms the platform in the bound list
        // instead of the unbound one.
        mView.showLoading();
        String userName = "";
        if (SdkManager.getInstance().getUserInfo() != null) {
            userName = SdkManager.getInstance().getUserInfo().getUserName();
        }
        AccountRequest.requestBindInfo(mView.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int status, Void data) {
                mView.hideLoading();
                if (status == 0) {
                    NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
                    do {
                        if (userInfo != null) {
                            List<PlatformBindInfo> boundPlatform = userInfo.getHasBindPlatformList();
                            if (boundPlatform == null || boundPlatform.isEmpty()) {    //已绑定列表为空
                                break;
                            }
                            for (PlatformBindInfo info : boundPlatform) {
                                if (info != null && info.getThirdType() == platformType) {
                                    // On a match the caller receives
                                    // ND_COM_PLATFORM_THIRD_PLATFORM_BIND together with the
                                    // matching PlatformBindInfo.
                                    bindCallback.callback(NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_BIND, info);
                                    retryPlatformCheck();
                                    mView.closeDialog();
                                    return;    //当前平台在已绑定列表中  --绑定成功
                                }
                            }
                        }
                    } while (false);

                    // An unconfirmed bind after a successful request becomes status -1.
                    status = -1;
                } else {
                    if (SdkManager.getInstance().getUserInfo() != null) {
                        SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                        SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                }
                // Logged as a bind failure with the status that remains: -1 when unconfirmed, the
                // request's own status otherwise.
                AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception("安全中心绑定失败#" + platformName + "#" + status + "#" + getResult()), 1, "三方平台关联");
                String message = getResult();
                if (TextUtils.isEmpty(message)) {
                    message = mView.getActivityContext().getString(Res.string.nd_bind_faild);
                }
                NdToast.showToast(mView.getActivityContext(), message);
                bindCallback.setResult(message);
                bindCallback.callback(status, null);
                mView.closeDialog();//校验失败关闭弹窗
            }
        }, userName);
    }

    /**
     * Handles a server-reported bind failure the same way onUnbindError does, also always passing
     * -1.
     */
    private void onBindError(String errorCode, String errorMsg) {
        AnalyticsHelper.exceptionEvent(mView.getActivityContext(), new Exception("安全中心绑定失败#" + platformName + "#" + errorCode + "#" + errorMsg), 1, "三方平台关联");

        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = mView.getActivityContext().getString(Res.string.nd_bind_faild);
        }

        NdToast.showToast(mView.getActivityContext(), errorMsg);
        bindCallback.setResult(errorMsg);
        bindCallback.callback(-1, null);
        mView.closeDialog();
    }

    /**
     * Splits the text after the first '?' on '&' and then on '='. Returns null for an empty URL,
     * no '?', or nothing after it. Params without a value are dropped, a repeated key keeps its
     * last value, and for a=b=c only b is stored. Example: about:blank?Do=bind&result=X gives
     * {Do=bind, result=X}.
     */
    private Map<String, String> parseQueryParams(String url) {
        Map<String, String> map = null;
        if (!TextUtils.isEmpty(url)) {
            int pos = url.indexOf("?");
            if (pos != -1) {
                String queryString = url.substring(pos + 1);
                if (!TextUtils.isEmpty(queryString)) {
                    String[] paramArr = queryString.split("&");
                    if (paramArr != null && paramArr.length != 0) {
                        map = new HashMap<String, String>();
                        for (String param : paramArr) {
                            if (!TextUtils.isEmpty(param)) {
                                String[] pair = param.split("=");
                                if (pair != null && pair.length > 1) {
                                    map.put(pair[0], pair[1]);
                                }
                            }
                        }
                    }
                }
            }
        }
        return map;
    }
}
