package com.nd.overseas.sdk;

import android.text.TextUtils;

import com.nd.overseas.third.login.entity.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The game's settings for the SDK, given at init: its app id and key, and what the login and
 * account screens show.
 */
public class NdAppInfo {
    private int appId;
    private String appKey;
    private boolean debug;
    private String theme;
    private double loginTimeOut;
    private String forgetPwdUrl;
    private boolean lite;
    private MainLoginType mainLoginType;
    private boolean showThirdLogin;
    private boolean showGuestLogin;
    private boolean defaultGuestLogin;
    private boolean showFastLoginList;
    private boolean showBindEmailAlert;
    private boolean showLoginCloseIcon;
    private boolean showOfficialLogo;
    private boolean showPrivacyAgree;
    private boolean showNotch;
    private boolean showConfirmBeforeBind;
    private boolean showNonGuestBindDialog;
    private boolean showGuestScreenshot;
    private boolean showGuestPayConfirmDialog;
    private boolean showLoginInfoInUserCenter;
    private boolean vtcLoginBehind;
    private int bindPlatformGiftRes;
    private Map<String, String[][]> customerTextMap;
    private List<Platform> defaultThirdLoginList;

    /**
     * The app id must be positive and the app key set.
     */
    public boolean invalid() {
        return appId <= 0 || TextUtils.isEmpty(appKey);
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Prefix of the theme's resource names; null for the SDK's own resources.
     */
    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setLoginTimeOut(double loginTimeOut) {
        this.loginTimeOut = loginTimeOut;
    }

    /**
     * The page the login screen's forgot-password button opens; null when the game set none.
     */
    public String getForgetPwdUrl() {
        return forgetPwdUrl;
    }

    public void setForgetPwdUrl(String forgetPwdUrl) {
        this.forgetPwdUrl = forgetPwdUrl;
    }

    public void setLite(boolean lite) {
        this.lite = lite;
    }

    public MainLoginType getMainLoginType() {
        return mainLoginType;
    }

    public void setMainLoginType(MainLoginType mainLoginType) {
        this.mainLoginType = mainLoginType;
    }

    public boolean isShowThirdLogin() {
        return showThirdLogin;
    }

    public void setShowThirdLogin(boolean showThirdLogin) {
        this.showThirdLogin = showThirdLogin;
    }

    public boolean isShowGuestLogin() {
        return showGuestLogin;
    }

    public void setShowGuestLogin(boolean showGuestLogin) {
        this.showGuestLogin = showGuestLogin;
    }

    public void setDefaultGuestLogin(boolean defaultGuestLogin) {
        this.defaultGuestLogin = defaultGuestLogin;
    }

    public boolean isShowFastLoginList() {
        return showFastLoginList;
    }

    public void setShowFastLoginList(boolean showFastLoginList) {
        this.showFastLoginList = showFastLoginList;
    }

    public void setShowBindEmailAlert(boolean showBindEmailAlert) {
        this.showBindEmailAlert = showBindEmailAlert;
    }

    public void setShowLoginCloseIcon(boolean showLoginCloseIcon) {
        this.showLoginCloseIcon = showLoginCloseIcon;
    }

    public void setShowOfficialLogo(boolean showOfficialLogo) {
        this.showOfficialLogo = showOfficialLogo;
    }

    public void setShowPrivacyAgree(boolean showPrivacyAgree) {
        this.showPrivacyAgree = showPrivacyAgree;
    }

    public void setShowNotch(boolean showNotch) {
        this.showNotch = showNotch;
    }

    public void setShowConfirmBeforeBind(boolean showConfirmBeforeBind) {
        this.showConfirmBeforeBind = showConfirmBeforeBind;
    }

    public void setShowNonGuestBindDialog(boolean showNonGuestBindDialog) {
        this.showNonGuestBindDialog = showNonGuestBindDialog;
    }

    public void setShowGuestScreenshot(boolean showGuestScreenshot) {
        this.showGuestScreenshot = showGuestScreenshot;
    }

    public boolean isShowGuestPayConfirmDialog() {
        return showGuestPayConfirmDialog;
    }

    public void setShowGuestPayConfirmDialog(boolean showGuestPayConfirmDialog) {
        this.showGuestPayConfirmDialog = showGuestPayConfirmDialog;
    }

    public void setShowLoginInfoInUserCenter(boolean showLoginInfoInUserCenter) {
        this.showLoginInfoInUserCenter = showLoginInfoInUserCenter;
    }

    /**
     * Whether VTC is listed last among the third-party logins.
     */
    public boolean isVtcLoginBehind() {
        return vtcLoginBehind;
    }

    public void setBindPlatformGiftRes(int bindPlatformGiftRes) {
        this.bindPlatformGiftRes = bindPlatformGiftRes;
    }

    /**
     * Layout name to rows of {view id name, text}.
     */
    public void setCustomerTextMap(Map<String, String[][]> customerTextMap) {
        this.customerTextMap = customerTextMap;
    }

    /**
     * A null platform stands for a guest without email: the bind alert is shown when
     * showBindEmailAlert is set. No platform has a policy of its own.
     */
    public BindPolicy getPlatformBindPolicy(Platform platform) {
        if (platform == null && showBindEmailAlert) {
            return BindPolicy.ALERT;
        }
        return BindPolicy.NONE;
    }

    /**
     * The platforms the login screen lists when the server sends no list, in this order. The list
     * itself is returned, so changes to it are kept.
     */
    public List<Platform> getDefaultThirdLoginList() {
        return defaultThirdLoginList;
    }

    public void setDefaultThirdLoginList(List<Platform> defaultThirdLoginList) {
        this.defaultThirdLoginList = defaultThirdLoginList;
    }

    public void addDefaultThirdLoginList(Platform... platforms) {
        if (defaultThirdLoginList == null) {
            defaultThirdLoginList = new ArrayList<Platform>();
        }
        Collections.addAll(defaultThirdLoginList, platforms);
    }

    /**
     * Every third-party platform, in declaration order (NONE is not one).
     */
    public void setAllDefaultThirdLoginList() {
        defaultThirdLoginList = new ArrayList<Platform>();
        for (Platform platform : Platform.values()) {
            if (platform != Platform.NONE) {
                defaultThirdLoginList.add(platform);
            }
        }
    }

    public boolean isDefaultThirdLoginEmpty() {
        return defaultThirdLoginList == null || defaultThirdLoginList.isEmpty();
    }
}
