package com.nd.overseas.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nd.common.utils.device.DeviceUtils;
import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.core.SdkState;
import com.nd.overseas.core.ListenerManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.net.SdkRequest;
import com.nd.overseas.net.entity.WebTokenResult;
import com.nd.overseas.request.util.RequestCrypto;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.util.SdkSettings;
import com.nd.paysdk.utils.Base64Codec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The account server's requests (protocol in SdkRequest). Each ends in the listener, on the UI
 * thread, with the server's code mapped to an NdErrorCode and its message in getResult(). A login
 * stores the user it gets in the SDK core (SdkManager.setUserInfo); requests about the account
 * update that stored user.
 */
public class AccountApi {

    /**
     * The init handshake: sends the client key and the app's key, opens the session and reads the
     * server's flags into SdkState. Whatever the outcome, the init-finish listener is then told.
     */
    public static void init(final Context context, final NdCallbackListener<Void> listener) {
        JSONObject params = new JSONObject();
        put(params, "AppKey", SdkManager.getInstance().getAppInfo().getAppKey());
        put(params, "ClientKey", Base64Codec.encode(RequestCrypto.getClientKey()));
        put(params, "DeviceId", DeviceUtils.getUniqueDeviceId(context));
        SdkRequest.send(context, "init", params, new NdCallbackListener<Void>() {
            @Override
            public void callback(int statusCode, Void data) {
                ListenerManager.notifyInitFinish();
                if (listener != null) {
                    listener.setResult(getResult());
                    listener.callback(statusCode, data);
                }
            }
        }, new SdkRequest.Answer<Void>() {
            @Override
            public Void read(JSONObject data) {
                SdkState state = SdkManager.getInstance().getState();
                state.guestPayEnabled = data.optBoolean("GuestPay");
                state.profilePhotoEnabled = data.optBoolean("ProfilePhoto");
                state.sessionActive = true;
                return null;
            }
        });
    }

    /**
     * Ends the logged-in account's session on the server.
     */
    public static void logout(Context context, NdCallbackListener<Void> listener) {
        SdkRequest.send(context, "logout", new JSONObject(), listener, none());
    }

    /**
     * Logs in the guest account of this device, which the server creates at the first guest login
     * (IsNewUser 1). Server code 90004 (-39) when the guest account has since been given an e-mail
     * and password (accountLogin then), 90001 (-38) when the device has no id.
     */
    public static void guestLogin(Context context, NdCallbackListener<NdUserInfo> listener) {
        JSONObject params = new JSONObject();
        put(params, "DeviceId", DeviceUtils.getUniqueDeviceId(context));
        SdkRequest.send(context, "guestLogin", params, listener, login(context));
    }

    /**
     * Logs in with an account's e-mail and password.
     */
    public static void accountLogin(Context context, String account, String password, NdCallbackListener<NdUserInfo> listener) {
        JSONObject params = new JSONObject();
        put(params, "Account", account);
        put(params, "Password", password);
        SdkRequest.send(context, "accountLogin", params, listener, login(context));
    }

    /**
     * Makes an account with an e-mail and a password, and logs it in (IsNewUser 1). Server code 3
     * (-19) when the e-mail belongs to another account.
     */
    public static void register(Context context, String account, String password, NdCallbackListener<NdUserInfo> listener) {
        JSONObject params = new JSONObject();
        put(params, "Account", account);
        put(params, "Password", password);
        SdkRequest.send(context, "register", params, listener, login(context));
    }

    /**
     * Logs in with a third-party account: platformCode is the Platform code, authJson what the
     * platform's login plug-in gave (its openId and its access or ID token). The server creates
     * the account at the first login with that platform account (IsNewUser 1).
     */
    public static void thirdLogin(Context context, int platformCode, String authJson, NdCallbackListener<NdUserInfo> listener) {
        JSONObject params = new JSONObject();
        put(params, "ThirdType", platformCode);
        put(params, "AuthJson", authJson);
        SdkRequest.send(context, "thirdLogin", params, listener, login(context));
    }

    /**
     * Has the server mail a verification code to email, for bindEmail.
     */
    public static void sendEmailCode(Context context, String email, NdCallbackListener<Void> listener) {
        JSONObject params = new JSONObject();
        put(params, "Email", email);
        SdkRequest.send(context, "sendEmailCode", params, listener, none());
    }

    /**
     * Gives the logged-in account an e-mail (with the code mailed by sendEmailCode) and a password;
     * a guest account stops being a guest. The listener gets the updated stored user.
     */
    public static void bindEmail(Context context, String email, String verifyCode, String password,
                                 NdCallbackListener<NdUserInfo> listener) {
        JSONObject params = new JSONObject();
        put(params, "Email", email);
        put(params, "Code", verifyCode);
        put(params, "Password", password);
        SdkRequest.send(context, "bindEmail", params, listener, accountUpdate());
    }

    /**
     * Binds a third-party account (as for thirdLogin) to the logged-in account. The listener gets
     * the updated stored user.
     */
    public static void bindThirdAccount(Context context, int platformCode, String authJson, NdCallbackListener<NdUserInfo> listener) {
        JSONObject params = new JSONObject();
        put(params, "ThirdType", platformCode);
        put(params, "AuthJson", authJson);
        SdkRequest.send(context, "bindThird", params, listener, accountUpdate());
    }

    /**
     * Refreshes the stored user from the server.
     */
    public static void refreshUserInfo(Context context, NdCallbackListener<Void> listener) {
        SdkRequest.send(context, "userInfo", new JSONObject(), listener, new SdkRequest.Answer<Void>() {
            @Override
            public Void read(JSONObject data) throws JSONException {
                storedUser(data);
                return null;
            }
        });
    }

    /**
     * Fills the stored user's bound and not-bound platform lists (PlatformBindInfo) for the
     * account userName.
     */
    public static void queryBindPlatforms(Context context, NdCallbackListener<Void> listener, String userName) {
        JSONObject params = new JSONObject();
        put(params, "UserName", userName);
        SdkRequest.send(context, "bindInfo", params, listener, new SdkRequest.Answer<Void>() {
            @Override
            public Void read(JSONObject data) {
                NdUserInfo user = SdkManager.getInstance().getUserInfo();
                if (user != null) {
                    user.setHasBindPlatformList(bindList(data.optJSONArray("HasBind")));
                    user.setUnBindPlatformList(bindList(data.optJSONArray("UnBind")));
                }
                return null;
            }
        });
    }

    /**
     * Loads the platforms that may be bound into SdkState.platformConfig.
     */
    public static void loadPlatformConfig(Context context, NdCallbackListener<Void> listener) {
        JSONObject params = new JSONObject();
        put(params, "Type", "bind");
        SdkRequest.send(context, "platformConfig", params, listener, new SdkRequest.Answer<Void>() {
            @Override
            public Void read(JSONObject data) throws JSONException {
                SdkManager.getInstance().getState().platformConfig = platformList(data.getJSONArray("Platforms"));
                return null;
            }
        });
    }

    /**
     * Loads the platforms the login screen lists into SdkState.thirdLoginConfig.
     */
    public static void loadThirdLoginConfig(Context context, NdCallbackListener<Void> listener) {
        JSONObject params = new JSONObject();
        put(params, "Type", "login");
        SdkRequest.send(context, "platformConfig", params, listener, new SdkRequest.Answer<Void>() {
            @Override
            public Void read(JSONObject data) throws JSONException {
                SdkManager.getInstance().getState().thirdLoginConfig = platformList(data.getJSONArray("Platforms"));
                return null;
            }
        });
    }

    /**
     * A token for a web page of the logged-in account (sdkPid is the game's page parameter).
     */
    public static void requestWebToken(Context context, String sdkPid, NdCallbackListener<WebTokenResult> listener) {
        JSONObject params = new JSONObject();
        put(params, "Pid", sdkPid);
        SdkRequest.send(context, "webToken", params, listener, webToken());
    }

    /**
     * A token for the page that unbinds a platform account from the logged-in account, once the
     * player has logged in to it again (authJson as for thirdLogin; openId the bound account).
     */
    public static void getUnbindWebToken(Context context, int thirdType, String authJson, String openId,
                                         NdCallbackListener<WebTokenResult> listener) {
        JSONObject params = new JSONObject();
        put(params, "ThirdType", thirdType);
        put(params, "AuthJson", authJson);
        put(params, "OpenId", openId);
        SdkRequest.send(context, "unbindToken", params, listener, webToken());
    }

    /**
     * Checks that the player owns the bound platform account openId (authJson as for thirdLogin);
     * the listener gets its binding, with the receipt of a bind reward when there is one.
     */
    public static void verifyThirdAccount(Context context, NdCallbackListener<PlatformBindInfo> listener, int thirdType,
                                          String authJson, String openId) {
        JSONObject params = new JSONObject();
        put(params, "ThirdType", thirdType);
        put(params, "AuthJson", authJson);
        put(params, "OpenId", openId);
        SdkRequest.send(context, "verifyThird", params, listener, new SdkRequest.Answer<PlatformBindInfo>() {
            @Override
            public PlatformBindInfo read(JSONObject data) {
                return new Gson().fromJson(data.toString(), PlatformBindInfo.class);
            }
        });
    }

    /**
     * Creates the order of a purchase by the logged-in account; pid is the game's channel. The
     * listener gets the charge JSON the pay SDK takes (NdPaySdk.doPay).
     */
    public static void createPayOrder(Context context, NdPayInfo payInfo, String pid, NdCallbackListener<String> listener) {
        JSONObject params = new JSONObject();
        put(params, "CooOrderSerial", payInfo.getCooOrderSerial());
        put(params, "ProductId", payInfo.getProductId());
        put(params, "ProductName", payInfo.getProductName());
        put(params, "Description", payInfo.getPayDescription());
        put(params, "Price", payInfo.getProductPrice());
        put(params, "OriginalPrice", payInfo.getProductOrginalPrice());
        put(params, "Count", payInfo.getProductCount());
        put(params, "Amount", payInfo.getProductAmount());
        put(params, "Currency", payInfo.getCurrency());
        put(params, "Region", payInfo.getRegion());
        put(params, "ServerId", payInfo.getServerId());
        put(params, "RoleId", payInfo.getRoleId());
        put(params, "NotifyUrl", payInfo.getNotifyUrl());
        put(params, "CustomData", payInfo.getCustomData());
        put(params, "Pid", pid);
        SdkRequest.send(context, "order", params, listener, new SdkRequest.Answer<String>() {
            @Override
            public String read(JSONObject data) {
                return data.toString();
            }
        });
    }

    private static SdkRequest.Answer<Void> none() {
        return new SdkRequest.Answer<Void>() {
            @Override
            public Void read(JSONObject data) {
                return null;
            }
        };
    }

    /**
     * A login's answer: the new stored user, remembered as the last user and in the fast-login
     * list of this device.
     */
    private static SdkRequest.Answer<NdUserInfo> login(final Context context) {
        return new SdkRequest.Answer<NdUserInfo>() {
            @Override
            public NdUserInfo read(JSONObject data) throws JSONException {
                NdUserInfo user = readUser(data, new NdUserInfo());
                SdkManager.getInstance().setUserInfo(user);
                SdkSettings.saveLastUser(context, user.getUserName());
                FastLoginStore.save(context, user);
                return user;
            }
        };
    }

    private static SdkRequest.Answer<NdUserInfo> accountUpdate() {
        return new SdkRequest.Answer<NdUserInfo>() {
            @Override
            public NdUserInfo read(JSONObject data) throws JSONException {
                return storedUser(data);
            }
        };
    }

    private static SdkRequest.Answer<WebTokenResult> webToken() {
        return new SdkRequest.Answer<WebTokenResult>() {
            @Override
            public WebTokenResult read(JSONObject data) throws JSONException {
                WebTokenResult result = new WebTokenResult();
                result.setQuery(data.getString("Query"));
                result.setToken(data.getString("Token"));
                return result;
            }
        };
    }

    /** The stored user (made and stored if there is none) updated from an account's JSON. */
    private static NdUserInfo storedUser(JSONObject data) throws JSONException {
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        if (user == null) {
            user = new NdUserInfo();
            SdkManager.getInstance().setUserInfo(user);
        }
        return readUser(data, user);
    }

    /**
     * An account as the server sends it: Uin, UserName, NickName, Email, SessionId, Guest,
     * IsNewUser, ThirdType and ThirdOpenId (the platform logged in with), and ThirdAccounts, the
     * bound platform accounts ({thirdType, thirdNick}).
     */
    private static NdUserInfo readUser(JSONObject json, NdUserInfo user) throws JSONException {
        user.setUin(json.getString("Uin"));
        user.setUserName(text(json, "UserName"));
        user.setNickName(text(json, "NickName"));
        user.setEmail(text(json, "Email"));
        user.setSessionId(text(json, "SessionId"));
        user.setGuest(json.optBoolean("Guest"));
        user.setIsNewUser(json.optInt("IsNewUser"));
        user.setThirdPlatformType(json.optInt("ThirdType"));
        user.setThirdPlatformOpenId(text(json, "ThirdOpenId"));
        user.getThirdAccountList().clear();
        JSONArray accounts = json.optJSONArray("ThirdAccounts");
        if (accounts != null) {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                Platform platform = Platform.getPlatform(account.getInt("thirdType"));
                if (platform != null) {
                    user.getThirdAccountList().put(platform, text(account, "thirdNick"));
                }
            }
        }
        return user;
    }

    private static List<PlatformBindInfo> bindList(JSONArray array) {
        if (array == null) {
            return new ArrayList<PlatformBindInfo>();
        }
        return new Gson().fromJson(array.toString(), new TypeToken<List<PlatformBindInfo>>() {}.getType());
    }

    /** [{platform: Platform code, openId}] in the server's order; unknown codes are left out. */
    private static List<ThirdPlatformEntry> platformList(JSONArray array) throws JSONException {
        List<ThirdPlatformEntry> list = new ArrayList<ThirdPlatformEntry>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            Platform platform = Platform.getPlatform(item.getInt("platform"));
            if (platform != null) {
                ThirdPlatformEntry entry = new ThirdPlatformEntry();
                entry.setPlatform(platform);
                entry.setOpenId(text(item, "openId"));
                list.add(entry);
            }
        }
        return list;
    }

    private static String text(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
        }
    }
}
