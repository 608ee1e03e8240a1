/*
 * Acts as the single process-wide entry point that the game calls for SDK setup, login, payment,
 * sharing, language and display settings, and for forwarding activity lifecycle events. Most
 * public methods read or change the current user held in userInfo and the app configuration held
 * in appInfo. They then hand the work to collaborators such as the login handler, the account API,
 * PayManager and ThirdPlatformManager. Caller listeners are wrapped so that a successful login
 * passes through onLoginSuccess and the bind-policy dialogs before the caller hears back. init
 * must run first: it stores appInfo, and initSdk resets the user, fills SdkState and starts
 * account setup on a background thread after a short delay. Generic requests arrive as Intents
 * through dispatchAction, which routes on the action string to private handlers that report a
 * status code and an untyped payload.
 */
package com.nd.overseas.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.LocaleList;
import android.os.Process;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.android.billingclient.api.SkuDetails;
import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.api.AccountApi;
import com.nd.overseas.net.entity.WebTokenResult;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.profile.ProfilePhotoManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.BindPolicy;
import com.nd.overseas.sdk.ExtendLoginCallback;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdLanguage;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdProductDetail;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnInitFinishListener;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.sdk.OnSessionInvalidListener;
import com.nd.overseas.sdk.OnSwitchListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdPlatformManager;
import com.nd.overseas.third.share.NdShareBridge;
import com.nd.overseas.third.share.ShareError;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.ui.helper.DialogHelper;
import com.nd.overseas.ui.helper.LoadingIndicator;
import com.nd.overseas.ui.login.LoginHandler;
import com.nd.overseas.ui.login.listener.AlertCallback;
import com.nd.overseas.ui.login.listener.ConfirmCallback;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.PlatformChecker;
import com.nd.overseas.util.SdkSettings;
import com.nd.overseas.util.SdkUtil;
import com.nd.paysdk.utils.ThreadUtils;
import com.nd.overseas.util.crypto.KeyedCipher;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.handler.PayNotifyCallback;
import com.nd.paysdk.handler.QuerySkuDetailCallback;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SdkManager {
    /**
     * Created lazily by getInstance with double-checked locking on the class object.
     */
    private static SdkManager mSelf;
    /**
     * Locale captured at construction; parseLocale falls back to it when a language name cannot be
     * resolved and the request is marked as coming from the phone.
     */
    private Locale locale;
    private NdAppInfo appInfo;
    /**
     * Session id used only while no user is logged in; getSessionId prefers the logged-in user's
     * own session.
     */
    private String sessionId;
    /**
     * Current user. Null means logged out, and isLoggedIn, the guest checks and the pay routing
     * all read this field.
     */
    NdUserInfo userInfo;
    /**
     * Extra login entries added by the game; stays null until the first addExtendPlatform call.
     */
    private List<ThirdPlatformEntry> extendLoginPlatforms;

    /**
     * Shared runtime state, created lazily by getState and filled in by initDisplayMetrics on each
     * init.
     */
    private SdkState state;
    /**
     * Kept so that a repeated registration can first unregister this same instance.
     */
    private Application.ActivityLifecycleCallbacks callbacks;

    private SdkManager() {
        locale = Locale.getDefault();
    }

    /**
     * The first call creates the instance under the lock; later calls return it without locking.
     */
    public static SdkManager getInstance() {
        if (mSelf == null) {
            synchronized (SdkManager.class) {
                if (mSelf == null) {
                    mSelf = new SdkManager();
                }
            }
        }
        return mSelf;
    }

    /**
     * Returns true at once, because the validity check and initSdk run inside a runnable handed to
     * the UI thread. The return value therefore does not mean setup succeeded, and an invalid info
     * surfaces as a RuntimeException thrown from that runnable rather than from this call. The
     * outcome of account setup reaches listener later, through initSdk.
     */
    public boolean init(final Context context, final NdAppInfo info, final NdCallbackListener<Void> listener) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info.invalid()) {
                    throw new RuntimeException("init app info invalid,please check!");
                } else {
                    appInfo = info;
                    initSdk(context, listener);
                }
            }
        });
        return true;
    }

    public String getSdkVersion() {
        return "2.4.6.220509";
    }

    public boolean isLoggedIn() {
        return userInfo != null;
    }

    /**
     * A logged-in user gets the bind dialog with listener passed straight through. Otherwise the
     * guest variant of the fast login list is shown, and a successful login is reported as
     * ND_COM_PLATFORM_SWITCH_ACCOUNT. For example, a successful login travels through
     * onLoginSuccess and handleBindPolicy, which calls this wrapper with 0, and the wrapper turns
     * that 0 into the switch-account code.
     */
    public void requireLogin(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        if (isLoggedIn()) {
            DialogHelper.showBindDialog(activity, false, listener);
        } else {
            showFastLoginListDialogGuest(activity, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int statusCode, NdUserInfo ext) {
                    if (statusCode == 0) {
                        // Sends the manager's current userInfo rather than ext.
                        listener.callback(NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT, userInfo);
                    } else {
                        listener.callback(statusCode, ext);
                    }
                }
            });

        }

    }

    /**
     * Asks appInfo for a bind policy in only two cases: a guest without email, or an account whose
     * only third-party link is Platform.VTC and which has no email. Every other account gets NONE.
     * The guest test runs first, so an account matching both conditions is treated as a guest.
     * Each branch reports to a non-null listener with status 0 and the current userInfo. For NONE
     * this happens immediately; for ALERT and FORCE it happens once a dialog button has been
     * handled.
     */
    public void handleBindPolicy(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        BindPolicy policy = BindPolicy.NONE;
        if (isGuestWithoutEmail()) { //guest
            policy = appInfo.getPlatformBindPolicy(null);
        } else if (isVtcOnlyAccount()) {
            policy = appInfo.getPlatformBindPolicy(Platform.VTC);
        }

        switch (policy) {
            case ALERT:
                DialogHelper.showConfirmDialogRes(activity, 0, Res.string.nd_alert_bind_mail_content,
                        Res.string.nd_alert_bind_mail_cancel_tip, Res.string.nd_alert_bind_mail_confirm_tip,
                        new ConfirmCallback() {
                            @Override
                            public void onCancel() {
                                // Choosing "later" still reports success, so login completes
                                // without a binding.
                                if (listener != null) {
                                    listener.callback(0, userInfo);
                                }
                                // This analytics event is sent only for guests without email, not
                                // for Platform.VTC-only accounts.
                                if (isGuestWithoutEmail()) { //guest
                                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_cancel", "绑定第三方，点击以后绑定", "", "游客登录");
                                }
                            }

                            @Override
                            public void onConfirm() {
                                // The listener gets 0 with userInfo whatever status requireLogin
                                // reports; by then userInfo may hold the bound or switched
                                // account.
                                requireLogin(activity, new NdCallbackListener<NdUserInfo>() {
                                    @Override
                                    public void callback(int statusCode, NdUserInfo ext) {
                                        if (listener != null) {
                                            listener.callback(0, userInfo);
                                        }
                                    }
                                });
                                if (isGuestWithoutEmail()) { //guest
                                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_ok", "绑定第三方，点击立即绑定", "", "游客登录");
                                }
                            }
                        });
                break;
            case FORCE:
                // Forced binding shows a single confirm button, so the only way forward is through
                // requireLogin.
                DialogHelper.showAlertDialogRes(activity, 0,
                        Res.string.nd_alert_bind_mail_content, Res.string.nd_alert_bind_mail_confirm_tip,
                        new AlertCallback() {
                            @Override
                            public void onConfirm() {
                                requireLogin(activity, new NdCallbackListener<NdUserInfo>() {
                                    @Override
                                    public void callback(int statusCode, NdUserInfo ext) {
                                        if (listener != null) {
                                            listener.callback(0, userInfo);
                                        }
                                    }
                                });
                                if (isGuestWithoutEmail()) { //guest
                                    AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_ok", "绑定第三方，点击立即绑定", "", "游客登录");
                                }
                            }

                            // Reports the dialog as not cancelable, leaving confirm as the only
                            // action.
                            @Override
                            public boolean isCancelable() {
                                return false;
                            }
                        });
                break;
            default:
                // NONE, and any other policy value, finishes login immediately.
                if (listener != null) {
                    listener.callback(0, userInfo);
                }
                break;
        }

    }

    /**
     * This stays false until SdkState exists.
     */
    public boolean isGuestPayEnabled() {
        return state != null && state.guestPayEnabled;
    }

    /**
     * True only for a logged-in account whose third-account map has exactly one entry,
     * Platform.VTC, and whose email is empty. For example, a map holding VTC and one other
     * platform gives false. getThirdAccountList must not return null here.
     */
    public boolean isVtcOnlyAccount() {
        if (userInfo != null) {
            HashMap<Platform, String> platformMap = userInfo.getThirdAccountList();
            return platformMap.size() == 1 && platformMap.containsKey(Platform.VTC) && TextUtils.isEmpty(userInfo.getEmail());
        }
        return false;
    }

    /**
     * A guest who has an email counts as bound, and the pay and bind-policy logic treat that guest
     * like a regular account.
     */
    public boolean isGuestWithoutEmail() {
        return userInfo != null && userInfo.isGuest() && TextUtils.isEmpty(userInfo.getEmail());
    }

    /**
     * clear() is called on the old user object before the reference is dropped. The saved last
     * user is overwritten only when isLogoutFromUser is set. The account API and the third-party
     * sessions are then logged out in every case.
     */
    public void logout(Activity activity, boolean isLogoutFromUser) {
        if (userInfo != null) {
            userInfo.clear();
        }
        userInfo = null;
        if (isLogoutFromUser) {
            SdkSettings.saveLastUser(activity, "");
        }
        AccountApi.logout(activity, null);
        ThirdPlatformManager.logout();
    }

    /**
     * The wrapper copies the handler's result message onto listener before reporting. Success goes
     * through onLoginSuccess, whose bind-policy step delivers the final callback to listener;
     * failures pass their status straight through.
     */
    public void login(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        final NdCallbackListener<NdUserInfo> callback = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int statusCode, NdUserInfo ext) {
                listener.setResult(getResult());
                if (statusCode == 0) {
                    onLoginSuccess(activity, listener, ext);
                } else {
                    listener.callback(statusCode, ext);
                }
            }
        };

        new LoginHandler().login(activity, callback);
    }

    /**
     * Every payment goes through payBridge, which adds the login and guest checks and the failure
     * analytics.
     */
    public void pay(Activity activity, NdPayInfo payInfo, NdPayCallBack callback) {
        payBridge(activity, payInfo, callback);
    }

    /**
     * Pays through PayManager. Only after a successful payment does it offer the pay-bind dialog,
     * and the caller's callback is completed before that dialog appears.
     */
    private void payWithAccount(final Activity activity, final NdPayInfo payInfo, final NdPayCallBack callback) {
        PayManager.pay(activity, payInfo, new NdPayCallBack() {
            @Override
            public void onComplete(ChargeInfo info, PayState status, int errCode, String message) {
                callback.onComplete(info, status, errCode, message);
                if (PayState.Success == status) {
                    showPayBindDialog(activity);
                }
            }
        });
    }

    /**
     * NdLanguage.valueOf throws for a null name or a name with no matching constant. In that case
     * a phone-originated request falls back to the cached locale, while any other request returns
     * null, which setLanguage treats as nothing to do.
     */
    public Locale parseLocale(String sdkLan, boolean isFromPhone) {
        Locale local;
        try {
            local = NdLanguage.valueOf(sdkLan).getLocale();
        } catch (Exception e) {
            if (isFromPhone) {
                if (locale == null) {
                    locale = Locale.getDefault();
                }
                local = locale;
            } else {
                return null;
            }
        }
        return local;
    }

    /**
     * Applies the locale to the context's resources: it copies the current configuration, sets the
     * locale with the API each SDK level supports, and pushes the result back with
     * updateConfiguration. A null locale leaves the resources unchanged. position only tags the
     * debug log line.
     */
    public void setLanguage(Context context, String sdkLan, boolean isFromPhone, String position) throws Exception {
        Locale local = parseLocale(sdkLan, isFromPhone);
        if (local != null) {
            Resources res = context.getResources();
            // A copy is edited so that the live configuration is changed only through
            // updateConfiguration.
            Configuration conf = new Configuration(res.getConfiguration());
            if (Build.VERSION.SDK_INT >= 17) {
                conf.setLocale(local);
                // From API 24 resources resolve against a locale list, so the list is replaced
                // with the single chosen locale as well.
                if (Build.VERSION.SDK_INT >= 24) {
                    LocaleList localeList = new LocaleList(local);
                    conf.setLocales(localeList);
                }
            } else {
                conf.locale = local;
            }

            DisplayMetrics dm = res.getDisplayMetrics();
            res.updateConfiguration(conf, dm);
            LogDebug.d("sjmy_lan", position + ":setLanguage:" + sdkLan, context);
        }
    }

    /**
     * SdkState is created lazily under the class lock, so this never returns null.
     */
    public SdkState getState() {
        if (state == null) {
            synchronized (SdkManager.class) {
                if (state == null) {
                    state = new SdkState();
                }
            }
        }
        return state;
    }

    /**
     * Null when logged out or when the user object holds no platform.
     */
    public Platform getCurrentPlatform() {
        Platform platform = null;
        if (isLoggedIn()) {
            NdUserInfo userInfo = getUserInfo();
            if (userInfo != null) {
                platform = userInfo.getPlatform();
            }
        }
        return platform;
    }

    /**
     * Null when logged out; otherwise whatever open id the user object holds.
     */
    public String getThirdPlatformOpenId() {
        String uid = null;
        if (isLoggedIn()) {
            NdUserInfo userInfo = getUserInfo();
            if (userInfo != null) {
                uid = userInfo.getThirdPlatformOpenId();
            }
        }
        return uid;
    }

    public NdUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(NdUserInfo info) {
        this.userInfo = info;
    }

    public NdAppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * Routes on the Intent action. The action must be present, because a switch on a null string
     * throws NullPointerException; an unrecognised action returns without calling callback.
     * Handlers cast their payload to T unchecked, so the caller must choose a T that matches the
     * action: String for most actions, a list of NdProductDetail for GET_PRODUCT_DETAILS, and null
     * for the setters.
     */
    public <T> void dispatchAction(Context context, Intent params, NdCallbackListener<T> callback) {
        String action = params.getAction();
        switch (action) {
            case "GET_LANGUAGE":
                getSavedLanguage(context, callback);
                break;
            case "SET_LANGUAGE":
                setLanguageFromIntent(context, params, callback);
                break;
            case "SET_FORGET_PWD_URL":
                setForgetPwdUrl(params, callback);
                break;
            case "SET_THIRD_LOGIN_TIME_OUT":
                setLoginTimeOut(context, params, callback);
                break;
            case "SET_DEFAULT_GUEST_LOGIN":
                setDefaultGuestLogin(context, params, callback);
                break;
            case "SET_ANALY_EVENT_LISTENER":
                registerAnalyticsListener(callback);
                break;
            case "GET_HAS_BIND_THIRD_PLATFORM_LIST":
                checkThirdPlatformList(context, callback);
                break;
            case "OPEN_BIND_THIRD_PLATFORM_DIALOG":
                openBindThirdPlatformDialog(context, params, callback);
                break;
            case "SET_PAY_SUCCESS_LISTENER":
                setPaySuccessListener(callback);
                break;
            case "OPEN_THIRD_PLATFORM_INFO":
                openThirdPlatformInfo(context, params, callback);
                break;
            case "UPLOAD_CUSTOM_PROFILE_PHOTO":
                openCustomProfilePhoto(context, callback);
                break;
            case "ACTION_MORE_USER_INFO":
                getUserInfoJson(callback);
                break;
            case "GET_PRODUCT_DETAILS":
                queryProductDetails(context, params, callback);
                break;
            case "SHOW_CONFIRM_DIALOG":
                showConfirmDialog(context, params, callback);
                break;
            case "SHOW_ALERT_DIALOG":
                showAlertDialog(context, params, callback);
                break;
        }
    }

    /**
     * Shows a loading indicator only when context is an Activity, queries PayManager for the
     * productId extra, and reports on the UI thread. A null or empty list from the query gives -1
     * with null. Otherwise each non-null entry is copied into an NdProductDetail, and an entry
     * whose copy throws is skipped.
     */
    private <T> void queryProductDetails(final Context context, Intent params, final NdCallbackListener<T> callback) {

        if (context instanceof Activity) {
            LoadingIndicator.showLoading((Activity) context);
        }


        QuerySkuDetailCallback completeCallback = new QuerySkuDetailCallback() {
            @Override
            public void onResult(final List<SkuDetails> skuDetailsList) {

                // Posting here puts both the listener call and hideLoading on the UI thread,
                // whatever thread delivered the query result.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                                List<NdProductDetail> detailList = new ArrayList<>();
                                for (SkuDetails details : skuDetailsList) {
                                    try {

                                        if (details != null) {
                                            NdProductDetail detail = new NdProductDetail();
                                            detail.setProductId(details.getSku());
                                            detail.setTitle(details.getTitle());
                                            detail.setDescription(details.getDescription());
                                            detail.setPrice(details.getPrice());
                                            detail.setPriceCurrencyCode(details.getPriceCurrencyCode());
                                            detail.setType(details.getType());
                                            detailList.add(detail);
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                // Status is 0 even if every entry was skipped. For example, three
                                // entries with one null yield a two-item list, while three null
                                // entries yield an empty list, still with 0.
                                callback.callback(0, (T) detailList);
                            } else {
                                callback.callback(-1, null);
                            }
                        }
                        // Mirrors the show condition above, so the indicator is hidden only when
                        // one was shown.
                        if (context instanceof Activity) {
                            LoadingIndicator.hideLoading();
                        }
                    }
                });

            }
        };

        PayManager.querySkuDetails(context, params.getStringExtra("productId"), completeCallback);
    }

    /**
     * Only an Activity can host the photo method dialog; other contexts get -5.
     */
    private <T> void openCustomProfilePhoto(Context context, NdCallbackListener<T> callback) {
        if (context instanceof Activity) {
            ProfilePhotoManager.showPhotoMethodDialog((Activity) context, callback);
        } else {
            if (callback != null) {
                callback.callback(-5, null);
            }
        }
    }

    /**
     * Reads the extras, defaulting thirdPlatformType to -1 and messageResId to 0, then shows
     * ThirdBindInfoDialog. context is cast to Activity, so a non-Activity context throws
     * ClassCastException. The type array and the value array are passed side by side in the same
     * order, so any change to the dialog's arguments must change both at the same position.
     */
    private <T> void openThirdPlatformInfo(Context context, Intent params, NdCallbackListener<T> callback) {
        String url = params.getStringExtra("url");
        String gameParam = params.getStringExtra("gameParam");
        int thirdPlatformType = params.getIntExtra("thirdPlatformType", -1);
        String activityExtra = params.getStringExtra("activityExtra");
        String message = params.getStringExtra("message");
        int messageResId = params.getIntExtra("messageResId", 0);
        String activityDetail = params.getStringExtra("activityDetail");
        LoadingIndicator.showDialog(ThirdBindInfoDialog.class, (Activity) context,
                new Class[]{String.class, String.class, int.class, String.class, String.class, int.class, String.class, NdCallbackListener.class},
                new Object[]{url, gameParam, thirdPlatformType, activityExtra, message, messageResId, activityDetail, callback});
    }

    /**
     * The dialog title is read from the activityExtra extra. The same pairing of the type and
     * value arrays applies, and context must be an Activity.
     */
    private <T> void openBindThirdPlatformDialog(Context context, Intent params, NdCallbackListener<T> callback) {
        String url = params.getStringExtra("url");
        String gameParam = params.getStringExtra("gameParam");
        String title = params.getStringExtra("activityExtra");
        LoadingIndicator.showDialog(BindThirdPlatformListDialog.class, (Activity) context,
                new Class[]{String.class, String.class, String.class, NdCallbackListener.class},
                new Object[]{url, gameParam, title, callback});
    }

    /**
     * Installs a PayManager notify callback. Failures report ND_PAY_NOTIFY_FAILED and successes
     * report 0, each with the notify string as payload.
     */
    private <T> void setPaySuccessListener(final NdCallbackListener<T> callback) {
        setPayNotifyCallback(new PayNotifyCallback() {
            @Override
            public void onFail(String s) {
                if (callback != null) {
                    callback.callback(NdErrorCode.ND_PAY_NOTIFY_FAILED, (T) s);
                }
            }

            @Override
            public void onSuccess(String s) {
                if (callback != null) {
                    callback.callback(0, (T) s);
                }
            }
        });
    }

    /**
     * Uses the user's cached bound-platform list when it has entries. Otherwise, including when
     * logged out, it queries the server first, passing the user name, which stays empty when no
     * user is set. Both paths report status 0: success sends the platform list as a string from
     * SdkUtil, and a failed query sends the failure message instead, so callers must tell the two
     * apart by content.
     */
    private <T> void checkThirdPlatformList(final Context context, final NdCallbackListener<T> callback) {
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        // A conversion error still reports 0, with a null payload.
                        String str = SdkUtil.thirdPlatformListToString(true);
                        callback.callback(0, (T) str);
                    } catch (Exception e) {
                        callback.callback(0, null);
                    }
                }
            }
        };

        String userName = "";
        List<PlatformBindInfo> list = null;
        if (userInfo != null) {
            list = userInfo.getHasBindPlatformList();
            userName = userInfo.getUserName();
        }
        if (list == null || list.isEmpty()) {
            AccountApi.queryBindPlatforms(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void ext) {
                    if (statusCode == 0) {
                        r.run();
                    } else {
                        // The toast appears only when the failed query left a message in
                        // getResult.
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(context, getResult());
                        }
                        //失败时也要清除绑定第三方缓存
                        if (SdkManager.getInstance().getUserInfo() != null) {
                            SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                            SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                        }

                        if (callback != null) {
                            try {
                                String str = getResult();
                                callback.callback(0, (T) str);
                            } catch (Exception e) {
                                callback.callback(0, null);
                            }
                        }

                    }
                }
            }, userName);
        } else {
            r.run();
        }
    }

    /**
     * Each event is forwarded as {"eventType": eventType, "eventJson": content parsed as JSON}.
     * Content that is not a JSON object is dropped without calling back.
     */
    private <T> void registerAnalyticsListener(final NdCallbackListener<T> callback) {
        setAnalyticsListener(new OnAnalyticsEventListener() {
            @Override
            public void onAnalyticsEvent(String eventType, String content) {
                if (callback != null) {
                    try {
                        JSONObject params = new JSONObject();
                        JSONObject eventJson = new JSONObject(content);
                        params.put("eventType", eventType);
                        params.put("eventJson", eventJson);
                        String s = "";
                        try {
                            s = params.toString();
                            callback.callback(0, (T) s);
                        } catch (Exception e) {
                            // A failure while turning the object into a string still calls back,
                            // with status 0 and null.
                            callback.callback(0, null);
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * A missing loginTimeOut extra stores 0. Reports -1 while appInfo is still null, which is the
     * case until init's UI-thread runnable has stored it.
     */
    private <T> void setLoginTimeOut(Context context, Intent params, NdCallbackListener<T> callback) {
        double loginTimeOut = params.getDoubleExtra("loginTimeOut", 0d);
        if (SdkManager.getInstance().getAppInfo() != null) {
            SdkManager.getInstance().getAppInfo().setLoginTimeOut(loginTimeOut);
            if (callback != null) {
                callback.callback(0, null);
            }
        } else {
            if (callback != null) {
                callback.callback(-1, null);
            }
        }
    }

    /**
     * Follows the same pattern as the timeout setter; a missing extra stores false.
     */
    private <T> void setDefaultGuestLogin(Context context, Intent params, NdCallbackListener<T> callback) {
        boolean enable = params.getBooleanExtra("defaultGuestLogin", false);
        if (SdkManager.getInstance().getAppInfo() != null) {
            SdkManager.getInstance().getAppInfo().setDefaultGuestLogin(enable);
            if (callback != null) {
                callback.callback(0, null);
            }
        } else {
            if (callback != null) {
                callback.callback(-1, null);
            }
        }
    }

    /**
     * Unlike the neighbouring setters, this method calls callback without a null check, so callers
     * must pass one. A missing extra stores null.
     */
    private <T> void setForgetPwdUrl(Intent params, NdCallbackListener<T> callback) {
        String forgetPwdWebUrl = params.getStringExtra("forgetPwdUrl");
        if (SdkManager.getInstance().getAppInfo() != null) {
            SdkManager.getInstance().getAppInfo().setForgetPwdUrl(forgetPwdWebUrl);
            callback.callback(0, null);
        } else {
            callback.callback(-1, null);
        }
    }

    /**
     * Reports status 0 with the language string that SdkSettings returns; exceptions thrown by the
     * callback are swallowed.
     */
    private <T> void getSavedLanguage(Context context, NdCallbackListener<T> callback) {
        String lan = SdkSettings.getLanguage(context);
        if (callback != null) {
            try {
                callback.callback(0, (T) lan);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Always reports status 0. The payload is null when logged out or when toJson returns null;
     * otherwise it is the user JSON as a string. callback must be non-null.
     */
    private <T> void getUserInfoJson(NdCallbackListener<T> callback) {
        NdUserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            callback.callback(0, null);
        } else {
            JSONObject userJson = userInfo.toJson();
            if (userJson == null) {
                callback.callback(0, null);
            } else {
                try {
                    callback.callback(0, (T) userJson.toString());
                } catch (Exception e) {
                    callback.callback(0, null);
                }
            }
        }
    }

    /**
     * Because isFromPhone is passed as true, an unknown language name falls back to the cached
     * locale instead of being ignored. The raw string is saved only when isRemember is set and
     * setLanguage did not throw, and onResume later applies that saved value again. An exception
     * reports -5 and skips saving.
     */
    private <T> void setLanguageFromIntent(Context context, Intent params, NdCallbackListener<T> callback) {
        String lan = params.getStringExtra("lan");
        boolean isRemember = params.getBooleanExtra("isRemember", false);
        try {
            setLanguage(context, lan, true, "out set");
            if (isRemember) {
                SdkSettings.saveLanguage(context, lan);
            }
            if (callback != null) {
                callback.callback(0, null);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.callback(-5, null);
            }
        }
    }

    /**
     * context must be an Activity. Cancel reports ND_COM_PLATFORM_ERROR_CANCEL and confirm reports
     * 0, each after the base ConfirmCallback handling has run.
     */
    private <T> void showConfirmDialog(Context context, Intent params, final NdCallbackListener<T> callback) {
        String title = params.getStringExtra("title");
        String text = params.getStringExtra("content");
        String cancelButtonText = params.getStringExtra("cancelText");
        String confirmButtonText = params.getStringExtra("confirmText");
        DialogHelper.showConfirmDialog((Activity) context, title, text, cancelButtonText, confirmButtonText, new ConfirmCallback() {
            @Override
            public void onCancel() {
                super.onCancel();
                if (callback != null) {
                    callback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
                }
            }

            @Override
            public void onConfirm() {
                super.onConfirm();
                if (callback != null) {
                    callback.callback(0, null);
                }
            }
        });
    }

    /**
     * Only onConfirm is overridden to report, with status 0; isCancelable returns true, and no
     * cancel outcome is sent to callback.
     */
    private <T> void showAlertDialog(Context context, Intent params, final NdCallbackListener<T> callback) {
        String title = params.getStringExtra("title");
        String text = params.getStringExtra("content");
        String confirmButtonText = params.getStringExtra("confirmText");
        DialogHelper.showAlertDialog((Activity) context, title, text, confirmButtonText, new AlertCallback() {
            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.callback(0, null);
                }
            }

            @Override
            public boolean isCancelable() {
                return true;
            }
        });
    }

    /**
     * Builds the login platform list from ThirdPlatformManager, keeping Platform.VTC only when
     * PlatformChecker reports it available, and sorts by platform code in ascending order. For
     * example, codes 5, 2 and 9 come back as 2, 5, 9. Returns null, not an empty list, when no
     * platforms are registered; a set whose only entry is an unavailable VTC yields an empty list.
     */
    public List<Platform> getThirdLoginPlatforms(final Context context) {
        Set<ThirdPlatformEntry> set = ThirdPlatformManager.getLoginPlatforms();
        if (set != null && !set.isEmpty()) {
            List<Platform> platforms = new ArrayList<>();
            for (ThirdPlatformEntry entry : set) {
                if (entry != null) {
                    if (Platform.VTC != entry.getPlatform()) {
                        platforms.add(entry.getPlatform());
                    } else {
                        if (Platform.VTC == entry.getPlatform() && PlatformChecker.isVtcAvailable(context)) {
                            platforms.add(entry.getPlatform());
                        }
                    }
                }
            }
            Collections.sort(platforms, new Comparator<Platform>() {
                @Override
                public int compare(Platform o1, Platform o2) {
                    return o1.getCode() - o2.getCode();
                }
            });
            return platforms;
        } else {
            return null;
        }
    }

    /**
     * Returns the logged-in user's session; the stored field is used only while logged out.
     */
    public String getSessionId() {
        return userInfo != null ? userInfo.getSessionId() : sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Finds the Application from an Application, an Activity or any other context, and attaches
     * one reused callbacks object. Unregistering before registering stops repeated init calls from
     * adding the same callbacks twice. Only onActivityDestroyed does any work, passing the
     * destroyed activity to LoadingIndicator. Returns early below API 14, where this lifecycle API
     * does not exist.
     */
    private void registerActivityCallbacks(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        Application application;
        if (ctx instanceof Application) {
            application = (Application) ctx;
        } else if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            application = activity.getApplication();
        } else {
            application = (Application) ctx.getApplicationContext();
        }
        if (callbacks == null) {
            callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LoadingIndicator.onActivityDestroyed(activity);
                }
            };
        }
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Shows FastLoginListDialog with false as its flag; the guest variant below passes true and is
     * otherwise identical. The handler's result message is copied onto listener first, and success
     * goes through onLoginSuccess.
     */
    public void showFastLoginListDialog(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        final NdCallbackListener<NdUserInfo> callback = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int statusCode, NdUserInfo ext) {
                listener.setResult(getResult());
                if (statusCode == 0) {
                    onLoginSuccess(activity, listener, ext);
                } else {
                    listener.callback(statusCode, ext);
                }
            }
        };

        LoadingIndicator.showDialog(FastLoginListDialog.class, activity, new Class[]{boolean.class, NdCallbackListener.class},
                new Object[]{false, callback});

    }

    /**
     * Passes true as the dialog flag; requireLogin uses this variant for logged-out users.
     */
    public void showFastLoginListDialogGuest(final Activity activity, final NdCallbackListener<NdUserInfo> listener) {
        final NdCallbackListener<NdUserInfo> callback = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int statusCode, NdUserInfo ext) {
                listener.setResult(getResult());
                if (statusCode == 0) {
                    onLoginSuccess(activity, listener, ext);
                } else {
                    listener.callback(statusCode, ext);
                }
            }
        };

        LoadingIndicator.showDialog(FastLoginListDialog.class, activity, new Class[]{boolean.class, NdCallbackListener.class},
                new Object[]{true, callback});
    }

    /**
     * Runs the bind-policy step first, which is how listener eventually receives the login result,
     * then records analytics and refreshes payment and binding data. lastUin, userName and
     * lastPlatformType come from the manager's current user, not from result, and stay empty or 0
     * when no user is set. A new user, marked by getIsNewUser returning 1, also triggers the
     * register listener and event. A failed bind-platform query clears both the bound and the
     * unbound platform caches of the current user.
     */
    private void onLoginSuccess(final Activity activity, NdCallbackListener<NdUserInfo> listener, NdUserInfo result) {
        String lastUin = "";
        String userName = "";
        int lastPlatformType = 0;
        handleBindPolicy(activity, listener);
        if (result != null) {
            if (getInstance().getUserInfo() != null) {
                lastUin = getInstance().getUserInfo().getUin();
                userName = getInstance().getUserInfo().getUserName();
                lastPlatformType = getInstance().getUserInfo().getThirdPlatformType();
            }
            if (result.getIsNewUser() == 1) {
                ListenerManager.notifyRegister();
                AnalyticsHelper.registerEvent(activity, lastUin, lastPlatformType, "");
            }
        }

        // The login event is sent for every successful login, whether the user is new or
        // returning.
        AnalyticsHelper.loginEvent(activity, lastUin, "");

        PayManager.onLogin(activity);
        AccountApi.queryBindPlatforms(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int statusCode, Void item) {
                if (statusCode != 0) {
                    if (SdkManager.getInstance().getUserInfo() != null) {
                        SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                        SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                }
            }
        }, userName);
    }

    public void setChannel(String pid) {
        PayManager.setChannel(pid);
    }

    /**
     * Logs a share event with status 0 before starting, then 1 on success and -1 on error, cancel
     * or termination. The platform is reported by its enum ordinal, so reordering Share changes
     * the recorded values. Errors also show a toast describing the code. The listener always gets
     * a null payload, with 0, -1, the cancel code or the terminate code.
     */
    public void shareContent(@NonNull final Activity activity, final Share platform, String shareText, @NonNull final NdCallbackListener<String> listener) {
        AnalyticsHelper.uploadShareEvent(activity, 0, platform.ordinal());

        ThirdPlatformManager.shareContent(activity, platform, shareText, new ThirdShareCallback() {
            @Override
            public void onError(int errorCode, String detailCode, String errMsg) {
                NdToast.showToast(activity, ShareError.getErrorDesc(activity, errorCode));
                listener.callback(-1, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }

            @Override
            public void onCancel() {
                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }

            @Override
            public void onSuccess() {
                listener.callback(0, null);
                AnalyticsHelper.uploadShareEvent(activity, 1, platform.ordinal());
            }

            @Override
            public void onTerminate() {
                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_TERMINATE, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }
        });
    }

    /**
     * 分享
     */
    public void shareWithImage(@NonNull final Activity activity, final Share platform, String shareContent, String title, Uri image, String shareUrl, @NonNull final NdCallbackListener<String> listener) {
        // Follows the same status and analytics mapping as shareContent, passing the title, image
        // and share link on to the third-party share.
        AnalyticsHelper.uploadShareEvent(activity, 0, platform.ordinal());
        ThirdPlatformManager.shareWithImage(activity, platform, shareContent, title, image, shareUrl, new ThirdShareCallback() {
            @Override
            public void onError(int errorCode, String detailCode, String errMsg) {
                NdToast.showToast(activity, ShareError.getErrorDesc(activity, errorCode));
                listener.callback(-1, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }

            @Override
            public void onCancel() {
                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }

            @Override
            public void onSuccess() {
                listener.callback(0, null);
                AnalyticsHelper.uploadShareEvent(activity, 1, platform.ordinal());
            }

            @Override
            public void onTerminate() {
                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_TERMINATE, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }
        });
    }

    /**
     * 分享图片
     */
    public void shareImageOnly(@NonNull final Activity activity, final Share platform, Uri image, @NonNull final NdCallbackListener<String> listener) {
        // Follows the same status and analytics mapping as shareContent, for an image-only share.
        AnalyticsHelper.uploadShareEvent(activity, 0, platform.ordinal());
        ThirdPlatformManager.shareImageOnly(activity, platform, image, new ThirdShareCallback() {
            @Override
            public void onError(int errorCode, String detailCode, String errMsg) {
                NdToast.showToast(activity, ShareError.getErrorDesc(activity, errorCode));
                listener.callback(-1, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }

            @Override
            public void onCancel() {
                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }

            @Override
            public void onSuccess() {
                listener.callback(0, null);
                AnalyticsHelper.uploadShareEvent(activity, 1, platform.ordinal());
            }

            @Override
            public void onTerminate() {
                listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_TERMINATE, null);
                AnalyticsHelper.uploadShareEvent(activity, -1, platform.ordinal());
            }
        });
    }

    public void setAnalyticsListener(OnAnalyticsEventListener listener) {
        ListenerManager.setAnalyticsListener(listener);
    }

    public void setSessionInvalidListener(OnSessionInvalidListener listener) {
        ListenerManager.setSessionInvalidListener(listener);
    }

    public void setPayNotifyCallback(PayNotifyCallback callback) {
        PayManager.setPayNotifyCallback(callback);
    }

    public void setRegisterListener(OnRegisterListener listener) {
        ListenerManager.setRegisterListener(listener);
    }

    public void setSwitchListener(OnSwitchListener listener) {
        ListenerManager.setSwitchListener(listener);
    }

    /**
     * When logged in, requests a web token and opens the page only if a result came back,
     * appending its query: a url "page" with query "a=1" becomes "page?a=1", shown with the
     * returned token. The listener gets the request's status and result message whether or not the
     * page opened. When logged out, sdkPid itself becomes the query, the token is empty, and the
     * listener gets 0 at once.
     */
    public void openWebToken(final Activity activity, final String url, final String sdkPid, final NdCallbackListener<String> listener) {
        if (isLoggedIn()) {
            AccountApi.requestWebToken(activity, sdkPid, new NdCallbackListener<WebTokenResult>() {
                @Override
                public void callback(int statusCode, WebTokenResult ext) {
                    String pageUrl = url;
                    // A null result skips the dialog, but the status is still passed on below.
                    if (ext != null) {
                        pageUrl += "?" + ext.getQuery();
                        LoadingIndicator.showDialog(WebTokenDialog.class, activity, new Class<?>[]{String.class, String.class},
                                new Object[]{pageUrl, ext.getToken()});
                    }
                    if (listener != null) {
                        listener.callback(statusCode, getResult());
                    }
                }
            });
        } else {
            // For example, url "page" and sdkPid "p1" give "page?p1".
            String pageUrl = url + "?" + sdkPid;
            LoadingIndicator.showDialog(WebTokenDialog.class, activity, new Class<?>[]{String.class, String.class},
                    new Object[]{pageUrl, ""});
            if (listener != null) {
                listener.callback(0, "");
            }
        }
    }

    /**
     * Runs its steps in a fixed order on the UI thread: resource and theme setup, lifecycle
     * callbacks, third-platform setup, dropping any previous user so each init starts logged out,
     * screen size and key into SdkState, then the share bridge. Without a caller listener, a
     * default one shows a toast for failures. Account setup is posted 500 ms later to a one-shot
     * background HandlerThread.
     */
    private void initSdk(final Context context, NdCallbackListener<Void> listener) {
        Res.init(context);
        ThemeRes.init(context, appInfo!=null?appInfo.getTheme():null);
        registerActivityCallbacks(context);
        ThirdPlatformManager.init(context);
        if (userInfo != null) {
            userInfo.clear();
        }
        userInfo = null;
        initDisplayMetrics(context);
        NdShareBridge.init(context);
        final NdCallbackListener<Void> finalListener;
        if (listener != null) {
            finalListener = listener;
        } else {
            finalListener = new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void item) {
                    // Only failures that carry a message produce a toast; success and failures
                    // without a message pass silently.
                    if (statusCode != 0 && !TextUtils.isEmpty(getResult())) {
                        NdToast.showToast(context, getResult());
                    }
                }
            };
        }
        // A dedicated background-priority thread. quitSafely, called after AccountApi.init
        // returns, lets messages already queued before that point finish before the looper stops.
        final HandlerThread thread = new HandlerThread("init[SDK]", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        new Handler(thread.getLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The finish listener is registered before AccountApi.init is called, so it is in
                // place before that call can finish. Analytics and payment are set up only when
                // init reports finishing, using the debug flag from appInfo, or false if appInfo
                // is absent.
                ListenerManager.setInitFinishListener(new OnInitFinishListener() {
                    @Override
                    public void onInitFinish() {
                        boolean isDebug = false;
                        if (appInfo != null) {
                            isDebug = appInfo.isDebug();
                        }
                        AnalyticsHelper.init(context, isDebug);
                        PayManager.init(context, isDebug);
                        PayManager.refresh(context);
                    }
                });
                AccountApi.init(context, finalListener);
                thread.quitSafely();
            }
        }, 500);
    }

    /**
     * The host must forward each of these lifecycle methods from the matching Activity method;
     * onCreate only needs PayManager.
     */
    public void onCreate(Activity activity) {
        PayManager.onCreate(activity);
    }

    /**
     * Besides forwarding, this refreshes payment data when SdkState marks the session active, and
     * applies the saved language again on every resume. Because isFromPhone is true, an unsaved or
     * unknown value falls back to the cached locale; errors from setLanguage are ignored.
     */
    public void onResume(Activity activity) {
        ThirdPlatformManager.onResume(activity);
        NdShareBridge.onResume(activity);
        SdkState state = getState();
        if (state != null) {
            if (state.sessionActive) {
                PayManager.refresh(activity);
            }
        }
        String language = SdkSettings.getLanguage(activity);
        try {
            getInstance().setLanguage(activity, language, true, "onResume");
        } catch (Exception e) {
        }
    }

    public void onStart(Activity activity) {
        PayManager.onStart(activity);
        ThirdPlatformManager.onStart(activity);
        NdShareBridge.onStart(activity);
    }

    public void onPause(Activity activity) {
        ThirdPlatformManager.onPause(activity);
        NdShareBridge.onPause(activity);
    }

    public void onStop(Activity activity) {
        ThirdPlatformManager.onStop(activity);
        NdShareBridge.onStop(activity);
    }

    /**
     * Results go to third-party login, payment and sharing, and finally to the dialog that
     * LoadingIndicator is currently showing, if any.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ThirdPlatformManager.onActivityResult(activity, requestCode, resultCode, data);
        PayManager.onActivityResult(requestCode, resultCode, data);
        NdShareBridge.onActivityResult(activity, requestCode, resultCode, data);
        BaseDialog dialog = LoadingIndicator.getCurrentDialog();
        if (dialog != null) {
            dialog.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Wraps the caller's callback so every outcome reaches the caller first. Fail, Cancel and
     * Unpay outcomes are then logged as analytics exceptions with order details; success is not
     * logged here. Routing: a logged-out user fails at once. A guest without email fails when
     * guest pay is off, and otherwise pays, either directly or after the guest confirm dialog. Any
     * other user pays directly, with no bind prompt.
     */
    private void payBridge(final Activity activity, final NdPayInfo payInfo, final NdPayCallBack callback) {
        NdPayCallBack trackedCallback = new NdPayCallBack() {
            @Override
            public void onComplete(ChargeInfo info, PayState status, int errCode, String message) {
                if (callback != null) {
                    callback.onComplete(info, status, errCode, message);
                }
                Map<String, String> params = new HashMap<>();
                params.put("cooOrderId", payInfo.getCooOrderSerial());
                params.put("productId", payInfo.getProductId());
                params.put("productName", payInfo.getProductName());
                // The amount is unit price times count as text; for example, a price of 5 and a
                // count of 2 record 10, formatted by String.valueOf for the price type.
                params.put("amount", String.valueOf((payInfo.getProductPrice() * payInfo.getProductCount())));
                if (info != null) {
                    params.put("orderId", info.getOrderNo());
                }
                if (status == PayState.Fail) {
                    // Fail uses level 1, and Cancel and Unpay use level 3. The exception message
                    // joins a status label, the error code and the message.
                    AnalyticsHelper.exceptionEvent(activity, new Exception("支付失败\n" + errCode + "#" + message), 1, "支付", new JSONObject(params).toString());
                } else if (status == PayState.Cancel) {
                    AnalyticsHelper.exceptionEvent(activity, new Exception("支付取消\n" + errCode + "#" + message), 3, "支付", new JSONObject(params).toString());
                } else if (status == PayState.Unpay) {
                    AnalyticsHelper.exceptionEvent(activity, new Exception("未支付\n" + errCode + "#" + message), 3, "支付", new JSONObject(params).toString());
                }
            }
        };
        if (isLoggedIn()) {
            if (isGuestWithoutEmail()) {
                if (isGuestPayEnabled()) {
                    // Reaching this point means a user is logged in, so appInfo must already have
                    // been stored by init.
                    if (getInstance().getAppInfo().isShowGuestPayConfirmDialog()) {
                        showGuestPayBind(activity, payInfo, trackedCallback);
                    } else {
                        payWithAccount(activity, payInfo, trackedCallback);
                    }
                } else {
                    String message = activity.getString(Res.string.nd_error_pay_with_guest);
                    // Reports Fail with error code 0 and a localized message, the same shape as
                    // the logged-out case below.
                    trackedCallback.onComplete(null, PayState.Fail, 0, message);
                }
            } else {
                PayManager.pay(activity, payInfo, trackedCallback);
            }
        } else {
            String message = activity.getString(Res.string.nd_error_pay_without_login);
            trackedCallback.onComplete(null, PayState.Fail, 0, message);
        }
    }

    /**
     * Cancel means continue as a guest: payWithAccount pays and then offers the bind dialog again.
     * Confirm runs requireLogin for binding. A switched account ends the payment as Unpay and
     * notifies listeners of the new user. If the same uin comes back, payment proceeds either as a
     * guest or as a bound account. A different uin or a null user ends the flow without calling
     * callback.
     */
    private void showGuestPayBind(final Activity context, final NdPayInfo payInfo, final NdPayCallBack callback) {
        DialogHelper.showConfirmDialogRes(context, Res.string.nd_link_account, Res.string.nd_alert_pay_content, Res.string.nd_pay_continue, Res.string.nd_pay_bind, new ConfirmCallback() {
            @Override
            public void onCancel() {
                payWithAccount(context, payInfo, callback);
            }

            @Override
            public void onConfirm() {
                // Captured before login starts so the result can be compared with the account that
                // began the payment.
                final String userId = userInfo != null ? userInfo.getUin() : null;
                getInstance().requireLogin(context, new NdCallbackListener<NdUserInfo>() {
                    @Override
                    public void callback(int statusCode, NdUserInfo ext) {
                        if (statusCode == NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT) {
                            if (callback != null) {
                                callback.onComplete(null, PayState.Unpay, 0, context.getString(Res.string.nd_error_cancel));
                            }
                            ListenerManager.notifyUserChanged(ext);
                        } else if (ext != null) {
                            // If the uin is unchanged and the user is no longer a guest, payment
                            // goes straight to PayManager without another bind prompt.
                            if (userId != null && userId.equals(ext.getUin())) {
                                if (ext.isGuest()) {
                                    payWithAccount(context, payInfo, callback);
                                } else {
                                    PayManager.pay(context, payInfo, callback);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Offered after a successful guest payment. The later option does nothing; the bind option
     * runs requireLogin, and only a switched account is reported to the listeners.
     */
    private void showPayBindDialog(final Activity activity) {
        DialogHelper.showConfirmDialogRes(activity, 0, Res.string.nd_alert_pay_content, Res.string.nd_pay_later_bind, Res.string.nd_pay_bind, new ConfirmCallback() {
            @Override
            public void onCancel() {
                //ignore
            }

            @Override
            public void onConfirm() {
                getInstance().requireLogin(activity, new NdCallbackListener<NdUserInfo>() {
                    @Override
                    public void callback(int statusCode, NdUserInfo ext) {
                        if (statusCode == NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT) {
                            ListenerManager.notifyUserChanged(ext);
                        }
                    }
                });
            }
        });
    }

    /************ 以下设置展示配置 *************/
    public void setDefaultThirdLoginList(Context context, List<Platform> platforms) {
        // The display setters change appInfo only after init has stored it, and do nothing before
        // that. After each list change, SdkUtil.filterVtcLogin runs on the stored default list.
        if (appInfo != null) {
            appInfo.setDefaultThirdLoginList(platforms);
            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    public void addDefaultThirdLoginList(Context context, Platform... platforms) {
        if (appInfo != null) {
            appInfo.addDefaultThirdLoginList(platforms);
            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    public void setAllDefaultThirdLoginList(Context context) {
        if (appInfo != null) {
            appInfo.setAllDefaultThirdLoginList();
            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    /**
     * Does nothing before init has stored appInfo.
     */
    public void setShowBindEmailAlert(boolean showBindEmailAlert) {
        if (appInfo != null) {
            appInfo.setShowBindEmailAlert(showBindEmailAlert);
        }
    }

    public void setShowLoginCloseIcon(boolean showLoginCloseIcon) {
        if (appInfo != null) {
            appInfo.setShowLoginCloseIcon(showLoginCloseIcon);
        }
    }

    public void setShowGuestLogin(boolean showGuestLogin) {
        if (appInfo != null) {
            appInfo.setShowGuestLogin(showGuestLogin);
        }
    }

    public void setShowThirdLogin(boolean showThirdLogin) {
        if (appInfo != null) {
            appInfo.setShowThirdLogin(showThirdLogin);
        }
    }

    public void setShowNotch(boolean showNotch) {
        if (appInfo != null) {
            appInfo.setShowNotch(showNotch);
        }
    }

    /********** dimension 获取 ********/

    private void initDisplayMetrics(Context context) {
        // The app-level pixel size is stored once per init, and a freshly generated key replaces
        // any earlier one in SdkState.
        SdkState config = getState();
        // Takes the metrics from the application context rather than from the calling activity.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        config.screenHeight = dm.heightPixels;
        config.screenWidth = dm.widthPixels;
        KeyedCipher cipher = new KeyedCipher();
        config.key = cipher.generateKey();
    }

    /**
     * Requires a login callback and appends a new entry on each call, with no duplicate check, so
     * adding the same name twice lists it twice.
     */
    public void addExtendPlatform(String name, int platformId, boolean top, ExtendLoginCallback loginCallback) {
        if (loginCallback == null) {
            throw new RuntimeException("addExtendPlatform loginCallback cannot be null ,please check!");
        }
        ThirdPlatformEntry entry = new ThirdPlatformEntry();
        entry.setName(name);
        entry.setPlatformId(platformId);
        entry.setTop(top);
        entry.setLoginCallback(loginCallback);
        if (extendLoginPlatforms == null) {
            extendLoginPlatforms = new ArrayList<>();
        }
        extendLoginPlatforms.add(entry);
    }

    /**
     * Returns the field itself, or null before the first addExtendPlatform call.
     */
    public List<ThirdPlatformEntry> getExtendLoginPlatforms() {
        return extendLoginPlatforms;
    }
}
