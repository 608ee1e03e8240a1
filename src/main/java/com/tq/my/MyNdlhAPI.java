/*
 * Connects the game's native layer to the UnionGameSDK and NdShare libraries. Native code calls
 * the static methods here to initialize, log in, switch or log out accounts, pay, share, rate,
 * track events and query product details, and most outcomes reach the game through the native
 * methods declared below. InitAPI must run first, since it stores the Context that later extra
 * actions and event tracking use. InitProductInfo supplies the product defaults that myCharge
 * falls back on. Logins and account switches also drive a small state machine that fetches extra
 * account info, which isBindThirdAccount and getAccountChannel read, while showToast and
 * showMessageDialog give UI feedback on the main activity's UI thread.
 */
package com.tq.my;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nd.tool.share.NdShare;
import com.nd.tool.share.ShareCallback;
import com.nd.tool.share.model.Share;
import com.nd.tool.share.model.ShareError;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.UnionTool;
import com.tq.base.Log;
import com.tq.base.MyLog;
import com.tq.my.gp.R;

import java.util.Date;
import java.util.Iterator;

import main.Java.util.ChargeUtil;
import main.Java.util.ScreenTool;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * All state lives in static fields, so there is one login, product and info-request state per
 * process.
 */
public class MyNdlhAPI {
    /**
     * Set by InitAPI. RequestMoreUserInfo, sendMessage, TrackInSDK and SDKTrackingEvent pass it to
     * the SDK, so they depend on InitAPI having run.
     */
    private static Context s_context;
    public  static String strCoinName = "";
    /**
     * Holds the code the SDK init callback received; InitAPI treats 0 as success.
     */
    public static int nInitCode;

    //存储针对当前商品相关的数据
    public static String    strProductId = "";
    public static String    strProductName = "";
    public static String    strProductDesc = "";
    public static String    strProductCurreny = "";
    public static String    strCustomData = "";//游戏开发商自定义数据
    public static String    strXGChannelID = "";


    /**
     * These are the states of nMoreUserInfoState, which moves INIT → REQUESTING →
     * REQUESTED. isBindThirdAccount and getAccountChannel give their defaults until it reaches
     * REQUESTED.
     */
    private static int NDSDK_REQUEST_MORE_USER_INFO_INIT = 0;
    private static int NDSDK_REQUEST_MORE_USER_INFO_REQUESTING = 1;
    private static int NDSDK_REQUEST_MORE_USER_INFO_REQUESTED = 2;

    private static int SDK_CODE_LOGIN_FAILED = 0;
    private static int SDK_CODE_LOGIN_SUCCESS = 1;
    /**
     * Current step of the extra-info request, one of the three NDSDK_REQUEST_MORE_USER_INFO
     * values. It is reset to INIT by a fresh login, RequestMoreUserInfoAgain and openUserCenter.
     */
    private static int nMoreUserInfoState = 0;
    /**
     * Result codes that shareCallback gives to nativeOnOpenShare: 1 for a completed share, and 0
     * for cancel, terminate or error.
     */
    private static int CALLBACK_SUCCESS = 1;
    private static int CALLBACK_FAILED = 0;

    // is Bind Third Account
    private static boolean bBindThirdAccount = false;
    private static int nAccountChannel = 0;

    /**
     * Stores the product defaults used by myCharge. strProductId is the fallback id for a normal
     * purchase, strProductName follows the amount in the emoney name, and the description and
     * currency go into every pay request.
     */
    public static void InitProductInfo(String productID, String coinName,  String productName,
                          String productDesc, String customData, String productCurreny) {

        strProductId    = productID;
        strCoinName     = coinName;
        strProductName = productName;
        strProductDesc = productDesc;
        strCustomData  = customData;
        strProductCurreny = productCurreny;
    }

    /**
     * s_context must be set before init, because the init callback calls TrackInSDK, which passes
     * s_context to the SDK.
     */
    public static void InitAPI(Context context) {
        s_context = context;
        UnionGameSDK.setDebug(false);

        UnionGameSDK.init(s_context, new UnionCallback<Void>() {
            @Override
            public void callback(int code, Void data) {
                // app埋点SDK事件
                TrackInSDK();

                // 通知sdk 启动
                nInitCode = code;
                // The game is told init is over before the code is checked, so it is notified on
                // failure as well as on success.
                MainActivity.mInstance.GameAction(MainActivityBase.GAME_ACTION_SDK_INIT_OVER);
                if (code == 0) {
                    nInitCode = code;
                } else {
                    // 初始化失败
                    String strMsg = getMessage();
                    // On failure, the message from getMessage(), if any, is appended to the
                    // localized init-failed text after a colon; with no message the plain text is
                    // used.
                    String strError = TextUtils.isEmpty(strMsg) ? MainActivityBase.mInstance.getString(R.string.init_failed)
                            : MainActivityBase.mInstance.getString(R.string.init_failed) + ": " + strMsg;

                    MainActivityBase.trackEvent_af_init("UnionGameSDKInit", strError);

                    // The dialog has no cancel button, and its only button runs
                    // MainActivity.exitGame.
                    showMessageDialog(MainActivityBase.mInstance.getString(R.string.error), strError, false,  new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.exitGame();
                        }
                    });
                }
            }
        });

        // NdShare is initialized right after the union init call is made, without waiting for that
        // call's callback.
        NdShare.init(context);
    }

    /**
     * Both shareUrl overloads use this callback. Each outcome is reported through
     * nativeOnOpenShare. Success, cancel and error also show a toast; terminate shows none.
     */
    private static ShareCallback shareCallback = new ShareCallback() {

        @Override
        public void onSuccess() {
            showToast(MainActivityBase.mInstance.getString(R.string.shared_successfully));

            nativeOnOpenShare(CALLBACK_SUCCESS);
        }

        @Override
        public void onCancel() {
            showToast(MainActivityBase.mInstance.getString(R.string.sharing_cancelled));

            nativeOnOpenShare(CALLBACK_FAILED);
        }

        @Override
        public void onTerminate() {
            nativeOnOpenShare(CALLBACK_FAILED);
        }

        @Override
        public void onError(int errorCode) {
            String s = String.format("ShareCallback onError ---------  errorCode:%d", errorCode);
            Log.d("sjmy", s);

            // ShareError turns the error code into a description that is shown to the player.
            showToast(ShareError.getErrorDesc(MainActivityBase.mInstance, errorCode));

            nativeOnOpenShare(CALLBACK_FAILED);
        }
    };


    /**
     * nType 0 logs in and nType 1 switches account. Each call sends a myLoginin tracking event
     * with nType, and each SDK callback sends another with the returned code.
     */
    public static void myLogin(int nType) {
        MyLog.Logout("sjmy", "myLogin called!nType=" + nType);
        MainActivityBase.trackEvent_af_init("myLoginin", "nType:" + String.valueOf(nType));

        if (nType == 0) {
            // A fresh login resets the extra-info state. RequestMoreUserInfo only runs from INIT,
            // so this lets it fetch info for the new account.
            nMoreUserInfoState = NDSDK_REQUEST_MORE_USER_INFO_INIT;

            UnionGameSDK.login(MainActivityBase.mInstance, new UnionCallback<UnionUserInfo>() {
                @Override
                public void callback(int code, UnionUserInfo data) {
                    MainActivityBase.trackEvent_af_init("myLoginin", "code:" + String.valueOf(code));
                    // Code 0 counts as success only when a user comes with it. Code 0 with null
                    // data falls through to the last branch and is treated as a failure.
                    if (code == 0 && data != null) {
                        showToast(MainActivityBase.mInstance.getString(R.string.logged_in_successfully));
                        switchLoginState(data);
                        // Extra account info is fetched for the new account, on a fresh login
                        // (code 0) as when the account is switched (code 2).
                        RequestMoreUserInfo();
                    } else if (code == 1) {
                        showToast(MainActivityBase.mInstance.getString(R.string.the_account_has_been_logged_out));
                        // switchLoginState ignores null, so this branch only shows the toast.
                        switchLoginState(null);
                    } else if (code == 2) {
                        showToast(MainActivityBase.mInstance.getString(R.string.the_account_has_been_switched));
                        switchLoginState(data);
                        RequestMoreUserInfoAgain();
                    } else {
                        switchLoginState(null);

                        String strMsg = getMessage();
                        // When the SDK gives a message, it is formatted into
                        // login_failure_format_s; with no message, the plain failed_to_log_in text
                        // is used.
                        String strError = TextUtils.isEmpty(strMsg) ? MainActivityBase.mInstance.getString(R.string.failed_to_log_in)
                                : String.format(MainActivityBase.mInstance.getString(R.string.login_failure_format_s), strMsg);

                        // Code -4 shows the error in a dialog whose OK button only closes it.
                        // Every other failure code shows a toast.
                        if (code == -4) {
                            showMessageDialog(MainActivityBase.mInstance.getString(R.string.error), strError, false,  null);
                        } else {
                            showToast(strError);
                        }
                    }
                }
            });
        } else if (nType == 1) {
            // nType 1 switches the account; a switch fetches the extra account info again. Any
            // other nType does nothing.
            UnionGameSDK.switchAccount(MainActivityBase.mInstance, new UnionCallback<UnionUserInfo>() {
                @Override
                public void callback(int code, UnionUserInfo data) {
                    MainActivityBase.trackEvent_af_init("myLoginin", "code:" + String.valueOf(code));
                    // Only code 0 with a user is acted on; every other code is ignored.
                    switch (code) {
                        case 0:
                            if (data != null) {
                                showToast(MainActivityBase.mInstance.getString(R.string.switched_account_successfully));
                                switchLoginState(data);
                                RequestMoreUserInfoAgain();
                            }
                            break;
                    }
                }
            });
        }
    }

    /**
     * Follows the same flow as the nType 1 branch of myLogin, but sends no tracking event.
     */
    public static void openLoginView() {
        UnionGameSDK.switchAccount(MainActivityBase.mInstance, new UnionCallback<UnionUserInfo>() {
                @Override
                public void callback(int code, UnionUserInfo data) {


                    switch (code) {
                        case 0:
                            if (data != null) {
                                showToast(MainActivityBase.mInstance.getString(R.string.switched_account_successfully));
                                switchLoginState(data);
                                RequestMoreUserInfoAgain();
                            }
                            break;
                    }
                }
            }
        );
    }


    /**
     * The success toast is shown right after the logout call, without waiting for any result.
     */
    public static void myLogout() {
        UnionGameSDK.logout(MainActivityBase.mInstance);

        showToast(MainActivityBase.mInstance.getString(R.string.logged_out_successfully));
    }

    /**
     * Passes a logged-in user to native code; a null user is ignored. nativeOnLogin receives, in
     * order: the success code, the platform, the account id twice, the token, the extra field and
     * the SDK's app id.
     */
    private static void switchLoginState(UnionUserInfo userInfo) {
        if (userInfo != null) {
            String s1;
            s1		 = "myLogin called success ! " +
                    "platform is " + userInfo.platform +
                    " accountId is " + userInfo.accountId +
                    " AppId is " + UnionGameSDK.getAppId();
            MyLog.Logout("sjmy", s1);

            nativeOnLogin(SDK_CODE_LOGIN_SUCCESS, userInfo.platform, userInfo.accountId, userInfo.accountId, userInfo.token, userInfo.extra, UnionGameSDK.getAppId());


        }
    }

    /**
     * nType values that myCharge checks. 4 takes the subscribe path, 5 takes a normal purchase
     * with an emoney name, and any other value takes a normal purchase.
     */
    public static final int PRIVILEGE_SUBSCRIBE_CODE = 4;
    public static final int PURCHASE_BUY_EMONEY = 5;

    /**
     * Logs the request, builds the pay-info JSON and hands it to ChargeUtil.doCharge. amount is
     * the unit price and nCount the number of items.
     */
    public static void myCharge(int nType, int amount, int nCount, int nGameServerid, String strMyCustomData, final String roleId, final String strRealProductId, String strProductName) {

        //自己上报的产品id
        String  strMyRealProductId = strRealProductId;

        String s1;
        s1 = "myCharge  " + "nType=" + nType +
                " strCoinName=" + strCoinName +  "strProductName=" + strProductName +
                "strProductId = " + strRealProductId;
        Log.d("sjmy", s1);

        // This is an int product of unit price and count, for example 600 × 2 = 1200, for the
        // log; "price" is the unit price (the pay info's amount is price × count).
        final int totalRmbCent = amount * nCount;
        String s2 = null;
        // The subscribe path only logs. The product id it sends is strRealProductId as given, even
        // when that is empty.
        if (nType == PRIVILEGE_SUBSCRIBE_CODE) {//订阅
            s2 = "myCharge totalRmbCent=" + totalRmbCent +
                    " strCoinName=" + strCoinName +
                    " nCount=" + nCount +
                    " strRealProductId=" + strProductId +
                    " strProductDesc=" + strProductDesc +
                    " nGameServerid=" + nGameServerid +
                    " strMyCustomData=" + strMyCustomData +
                    " strProductCurreny=" + strProductCurreny;
            Log.d("sjmy", s2);

            s2 = "subscribe totalRmbCent=" + totalRmbCent +
                    " nCount=" + nCount +
                    " strRealProductId=" + strRealProductId +
                    "nGameServerid=" + nGameServerid +
                    " strMyCustomData=" + strMyCustomData +
                    "strProductName=" + strProductName;
            MyLog.Logout("sjmy", s2);
        } else {//普通购买
            String strRealProductName = strProductName;
            if (nType == PURCHASE_BUY_EMONEY) {
                int nSavingWorth;
                // For example, a total of 1200 gives 32400 followed by the stored strProductName;
                // this name appears in the log line below.
                nSavingWorth = totalRmbCent * 27;
                strRealProductName = nSavingWorth + MyNdlhAPI.strProductName;
            }

            MyLog.Logout("sjmy", "myCharge strProductId=" + strRealProductId + " MyNdlhAPI.strProductId=" + strProductId);
            // An empty id falls back to the strProductId stored by InitProductInfo. A null id
            // throws a NullPointerException here.
            if(!strRealProductId.equals("")){
                MyLog.Logout("sjmy", "myCharge use native!");
            }else{
                strMyRealProductId = strProductId;
            }

            s2 = "myCharge totalRmbCent=" + totalRmbCent +
                    " nType=" + nType +
                    " strCoinName=" + strCoinName +
                    "strProductName=" + strRealProductName +
                    " nCount=" + nCount +
                    " strRealProductId=" + strProductId +
                    " strProductDesc=" + strProductDesc +
                    "nGameServerid=" + nGameServerid +
                    " strMyCustomData=" + strMyCustomData;
            Log.d("sjmy", s2);

            s2 = "myCharge totalRmbCent=" + totalRmbCent +
                    " strCoinName=" + strCoinName +
                    " nCount=" + nCount +
                    " strRealProductId=" + strMyRealProductId +
                    " strProductDesc=" + strProductDesc +
                    "nGameServerid=" + nGameServerid +
                    " strMyCustomData=" + strMyCustomData;
            MyLog.Logout("sjmy", s2);
        }

        // id is the product id chosen above. name is the strProductName argument, which shadows
        // the field of the same name.
        JSONObject info = new JSONObject();
        try {
            info.put("id", strMyRealProductId);
            info.put("roleId", roleId);
            info.put("name", strProductName);
            info.put("description", strProductDesc);
            info.put("currency", strProductCurreny);
            info.put("price", amount);
            info.put("count", nCount);
            info.put("extra", strMyCustomData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The raw UnionCallback receives a code and data; only the code, whatever it is, is passed
        // to nativeOnRecharge.
        ChargeUtil.doCharge(MainActivityBase.mInstance, info, new UnionCallback() {
            @Override
            public void callback(int code, Object data) {
                nativeOnRecharge(code);
            }
        });
    }

    /**
     * Posts the dialog to the UI thread, so SDK callbacks can call it. If action is null, the OK
     * button has no listener and just closes the dialog. showNegative adds a cancel button that
     * also only closes it.
     */
    protected static void showMessageDialog(final String title, final String message, final boolean showNegative, final Runnable action) {
        MainActivityBase.mInstance.runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(MainActivityBase.mInstance);
                if (!TextUtils.isEmpty(title)) {
                    dialog.setTitle(title);
                }
                dialog.setMessage(message).setPositiveButton(android.R.string.yes, action == null ? null : new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                });
                if (showNegative) {
                    dialog.setNegativeButton(android.R.string.cancel, null);
                }

                AlertDialog alertDialog = dialog.show();
                // Applies the activity's system UI visibility flags to the dialog window, so the
                // dialog follows the activity's screen settings.
                ScreenTool.setWindowOption(alertDialog.getWindow(),
                                            MainActivityBase.mInstance.getWindow().getDecorView().getSystemUiVisibility());
            }
        });
    }

    /**
     * Posts to the UI thread, so SDK callbacks can call it from any thread.
     */
    protected static void showToast(final String message, final Object... args) {
        MainActivityBase.mInstance.runOnUiThread(new Runnable() {
            public void run() {
                // message is a format pattern only when args are given, so a '%' in a message
                // without args is shown as it is.
                Toast.makeText(MainActivityBase.mInstance, args.length == 0 ? message : String.format(message, args), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Instance form of the account switch in openLoginView; it uses the given context instead of
     * the main activity.
     */
    private void switchAccount(Context context) {
        UnionGameSDK.switchAccount(context, new UnionCallback<UnionUserInfo>() {
            @Override
            public void callback(int code, UnionUserInfo data) {
                switch (code) {
                    case 0:
                        if (data != null) {
                            showToast(MainActivityBase.mInstance.getString(R.string.switched_account_successfully));
                            switchLoginState(data);
                            RequestMoreUserInfoAgain();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shares to Share.FACEBOOK with the given title, message, image and link, and reports the
     * result through shareCallback.
     */
    public static void shareUrl(Context context, Uri ImageUri, String strShareUrl, int nSharePlatform, String strMyTitle, String strMyMessage) {//分享图+url

        Share sSharePlatform = Share.FACEBOOK;

        NdShare.shareURL(context, sSharePlatform, strMyTitle, strMyMessage, ImageUri, strShareUrl, shareCallback);
    }

    public static void shareUrl(String strPlatform, String strUrl) {
        String s1;
        s1 = "shareUrl1:" + strPlatform + "   " + strUrl;
        Log.d("sjmy", s1);

        // Builds a Uri with no path, which is passed as the image.
        Uri imageUri = new Uri.Builder().encodedPath(null).build();
        // strPlatform must be a numeric share id for Share.getShare. A non-numeric string throws
        // NumberFormatException out of this method.
        Share sSharePlatform = Share.getShare(Integer.parseInt(strPlatform));
        NdShare.shareURL(MainActivityBase.mInstance, sSharePlatform, "", "", imageUri, strUrl, shareCallback);
    }

    /**
     * Opens the SDK's web dialog with the url and game parameter as extras. On a nonzero code, the
     * SDK's data string is shown as the toast text.
     */
    public static void openCustomerServerCenter(String strUrl, String strGameParam) {

        Intent intent = new Intent();
        intent.putExtra("url", strUrl);
        intent.putExtra("gameParam", strGameParam);
        intent.setAction("OPEN_WEB_TOKEN_DIALOG");

        String s = "openCustomerServerCenter  " + "strUrl=" + strUrl + " strGameParam=" + strGameParam;
        MyLog.Logout("sjmy", s);

        UnionGameSDK.extraAction(MainActivity.mInstance, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {

                String s = "openCustomerServerCenter callback!" + data + "   " + code;
                Log.d("sjmy", s);
                MyLog.Logout("sjmy", s);

                if (code != 0) {
                    Toast.makeText(MainActivity.mInstance, data, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    public static void initExtraData(){

    }

    /**
     * These are implemented in native code. The Java side calls them to hand result codes back to
     * the game, plus strings for login, product info and extra data.
     */
    public static native void nativeOnInitResult(int nRes);
    public static void initResult() {

    }
    public static native void nativeOnLogout(int nRes);
    public static native void nativeOnLogin(int nRes, int nServerID, String strProductID, String strProductName, String strUserName, String token, String strUserID);
    public static native void nativeOnRecharge(int nRes);
    public static native void nativeOnOpenShare(int nRes);
    public static native void nativeOnOpenScore(int nRes);
    public static native void nativeOnLocaleProductOK(int nRes, String strLocaleProductInfo);
    public static native void nativeOnExtraData(int nRes, String strSrc);


    /**
     * Runs only from INIT. Calls made while a request is pending, or after one has succeeded,
     * return at once until something resets the state.
     */
    public static void RequestMoreUserInfo() {
        if (nMoreUserInfoState != NDSDK_REQUEST_MORE_USER_INFO_INIT) return;

        nMoreUserInfoState = NDSDK_REQUEST_MORE_USER_INFO_REQUESTING;

        Intent intent = new Intent();
        intent.setAction("ACTION_MORE_USER_INFO");
        UnionGameSDK.extraAction(s_context, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                // If the request fails or data comes back empty or unreadable, the state stays
                // REQUESTING and later calls return at the guard above. Only a login, a switch or
                // openUserCenter puts it back to INIT.
                if(code == 0 && !TextUtils.isEmpty(data))
                {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonObject obj = parser.parse(data).getAsJsonObject();

                        if (!TextUtils.isEmpty(new GsonBuilder().setPrettyPrinting().create().toJson(obj))) {

                            Log.d("request", "TryRequest============= Start");

                            // If ThirdAccountList is missing, Gson returns null and the size call
                            // throws. bBindThirdAccount may already be set when a later userSource
                            // read fails, but the getters ignore it until the state is REQUESTED.
                            JsonArray accountList = obj.getAsJsonArray("ThirdAccountList");
                            bBindThirdAccount = accountList.size() > 0;
                            Log.d("request", "TryRequest============= account count :" + accountList.size());


                            int nResultAccountChannel = obj.get("userSource").getAsInt();
                            Log.d("request", "TryRequest============= nResultAccountChannel :"+nResultAccountChannel);
                            // userSource 2 maps to 0, and any other value maps to 1; for example,
                            // 2 gives 0 and 5 gives 1.
                            nAccountChannel= (nResultAccountChannel == 2 ? 0 : 1);

                            // The state is set last, so the getters only ever see values from a
                            // fully read answer.
                            nMoreUserInfoState = NDSDK_REQUEST_MORE_USER_INFO_REQUESTED;

                            Log.d("request", "TryRequest============= End");
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * A switched account's info is fetched afresh, whatever state the last account's request left.
     */
    private static void RequestMoreUserInfoAgain() {
        nMoreUserInfoState = NDSDK_REQUEST_MORE_USER_INFO_INIT;
        RequestMoreUserInfo();
    }

    /**
     * Returns false until an info request has succeeded, logging the state it found.
     */
    public static boolean isBindThirdAccount() {
        if (nMoreUserInfoState != NDSDK_REQUEST_MORE_USER_INFO_REQUESTED) {
            Log.d("sjmy", "SDK_CODE_REQUEST_MORE_USER_INFO == "+nMoreUserInfoState);
            MyLog.Logout("sjmy", "SDK_CODE_REQUEST_MORE_USER_INFO == "+nMoreUserInfoState);
            return false;
        }

        return bBindThirdAccount;
    }

    /**
     * Returns 0 until an info request has succeeded. After that, it returns 0 for userSource 2 and
     * 1 for anything else.
     */
    public static int getAccountChannel() {
        if (nMoreUserInfoState != NDSDK_REQUEST_MORE_USER_INFO_REQUESTED) {
            Log.d("sjmy", "SDK_CODE_REQUEST_MORE_USER_INFO == "+nMoreUserInfoState);
            MyLog.Logout("sjmy", "SDK_CODE_REQUEST_MORE_USER_INFO == "+nMoreUserInfoState);
            return 0;
        }

        return nAccountChannel;
    }

    /**
     * Opens the SDK user center. The info state is reset first, so a switch made there fetches
     * extra info again. Code 2 is a switch that updates the login; code 3 only shows a toast.
     */
    public static void openUserCenter() {
        Intent intent = new Intent();
        intent . setAction("OPEN_USER_CENTER");

        nMoreUserInfoState = NDSDK_REQUEST_MORE_USER_INFO_INIT;

        UnionGameSDK.extraAction(MainActivity.mInstance, intent, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        // The data must hold accountId, token and platform. If any is missing, the
                        // exception is thrown before the code is checked, so no toast and no login
                        // update happen.
                        JSONObject jsonObject = new JSONObject(data);
                        UnionUserInfo unionUserInfo = new UnionUserInfo();
                        unionUserInfo.accountId = jsonObject.getString("accountId");
                        unionUserInfo.token = jsonObject.getString("token");
                        unionUserInfo.platform = jsonObject.getInt("platform");

                        if(code == 2)
                        {
                            showToast(MainActivityBase.mInstance.getString(R.string.switched_account_successfully));
                            switchLoginState(unionUserInfo);
                            RequestMoreUserInfo();
                        }else if(code == 3){
                            showToast(MainActivityBase.mInstance.getString(R.string.user_information_has_changed));
                        }
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    /**
     * These methods forward the main activity's lifecycle events. onRestart, onDestroy and
     * onNewIntent reach only UnionGameSDK; the others reach both SDKs.
     */
    public static void onStart() {
        UnionGameSDK.onStart(MainActivityBase.mInstance);
        NdShare.onStart(MainActivityBase.mInstance);
    }

    public static void onRestart() {
        UnionGameSDK.onRestart(MainActivityBase.mInstance);
    }

    public static void onResume() {
        UnionGameSDK.onResume(MainActivityBase.mInstance);
        NdShare.onResume(MainActivityBase.mInstance);
    }

    public static void onPause() {
        UnionGameSDK.onPause(MainActivityBase.mInstance);
        NdShare.onPause(MainActivityBase.mInstance);
    }

    public static void onStop() {
        UnionGameSDK.onStop(MainActivityBase.mInstance);
        NdShare.onStop(MainActivityBase.mInstance);
    }

    public static void onDestroy() {

        UnionGameSDK.onDestroy(MainActivityBase.mInstance);
    }

    /**
     * Asks the SDK to exit, then kills the game in its callback whatever code is returned.
     */
    public static void Exit() {
        UnionGameSDK.exitGame(MainActivityBase.mInstance, new UnionCallback<Boolean>() {
            @Override
            public void callback(int code, Boolean data) {
                MainActivityBase.mInstance.killGame();
            }
        });
    }

    /**
     * Both SDKs receive every activity result.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        UnionGameSDK.onActivityResult(MainActivityBase.mInstance, requestCode, resultCode, data);
        NdShare.onActivityResult(MainActivityBase.mInstance, requestCode, resultCode, data);
    }

    public static void onNewIntent(Intent intent) {
        UnionGameSDK.onNewIntent(MainActivityBase.mInstance, intent);
    }

    public static void QuitDlg(){

    }

    public static void OnCreateParam(Message message){

    }

    /**
     * A key of "Log" only logs params. MSG_ID_ENTER_GAME parses params as JSON and tracks an
     * enter_game event. Any other key is only logged, and a null key throws.
     */
    public static void sendMessage(String key, String params) {
        if (key.equals("Log")) {
            MyLog.Logout("sjmy", "当前执行的行：" + params);
            return;
        }

        MyLog.Logout("sjmy", "SendMessage msgId=" + key + " msgJsonBody=" + params);

        if (key.equals("MSG_ID_ENTER_GAME")) {
            Bundle eventBundle = new Bundle();

            // A missing field throws and skips the fields after it. The event is still tracked
            // with the fields read so far plus the timestamp.
            try {
                JSONTokener jsonTokener = new JSONTokener(params);
                JSONObject jsonObj = new JSONObject(jsonTokener);

                eventBundle.putString("roleId",     jsonObj.getString("roleId"));
                eventBundle.putString("roleName",   jsonObj.getString("roleName"));
                eventBundle.putString("roleLevel",  jsonObj.getString("roleLevel"));
                eventBundle.putString("serverId",   jsonObj.getString("serverId"));
                eventBundle.putString("serverName", jsonObj.getString("serverName"));
                eventBundle.putString("zoneId",     jsonObj.getString("zoneId"));
                eventBundle.putString("zoneName",   jsonObj.getString("zoneName"));

            } catch (Exception e) {
                e.printStackTrace();
            }

            eventBundle.putLong("myTimestamp", new Date().getTime());

            UnionGameSDK.trackEvent(s_context, "enter_game", eventBundle);
        }
    }

    /**
     * Registers for the SDK's own analytics events. Four guest permission and screenshot event
     * types are sent again through trackEvent, using their eventJson as the bundle plus a
     * timestamp. Other types are dropped.
     */
    public static void TrackInSDK() {
        // 监听SDK自身的打点事件，并转发其中的部分事件
        Intent intent = new Intent();
        intent.setAction("SET_ANALY_EVENT_LISTENER");
        UnionGameSDK.extraAction(s_context, intent, new UnionCallback<String>() {

            @Override
            public void callback(int code, String data) {
                if (code != 0) {
                    return;
                }
                if (TextUtils.isEmpty(data)) {
                    return;
                }
                try {
                    JSONObject jo = new JSONObject(data);
                    String eventType = jo.optString("eventType");
                    if ("ndsdk_guest_permission_confirm".equals(eventType)
                            || "ndsdk_guest_permission_allow".equals(eventType)
                            || "ndsdk_guest_permission_reject".equals(eventType)
                            || "ndsdk_guest_screenshot_confirm".equals(eventType)) {

                        Bundle bParams = UnionTool.jsonToBundle(jo.optJSONObject("eventJson"));

                        bParams.putLong("myTimestamp", new Date().getTime());

                        System.out.println("SDKTrackingEvent========== " + eventType);
                        UnionGameSDK.trackEvent(s_context, eventType, bParams);
                    }
                } catch (Exception e) {

                }
            }

        });
    }

    /**
     * Sends serverId and language, with an empty JSON object as extInfo. No callback is given, so
     * the outcome is not reported.
     */
    public static void UploadFcmParam(String strServerId, String strLanguage){
        String s = "UploadFcmParam strServerId=" + strServerId + " strLanguage=" + strLanguage;
        MyLog.Logout("sjmy", s);

        Bundle bundle = new Bundle();
        bundle.putString("serverId", strServerId);
        bundle.putString("language", strLanguage);
        bundle.putString("extInfo", "{}");//暂时传空

        UnionGameSDK.sendMessage(MainActivity.mInstance, "uploadFcmParam", bundle, null);
    }

    /**
     * Turns a flat JSON object into a typed bundle. af_revenue and productPrice become doubles;
     * HeroID, amount, isFirstRecharge, isSuc and type become ints; everything else becomes a
     * string. For example, {"amount":3,"af_revenue":0.99,"lv":"5"} gives int 3, double 0.99 and
     * string "5".
     */
    public static void SDKTrackingEvent(String strEventname, String strEventJsonMessage) {
        Log.d("sjmyevent", "SDKTrackingEvent==========[" + strEventname + "] " + strEventJsonMessage);

        try {
            Bundle eventParams = new Bundle();
            JSONTokener jsonTokener = new JSONTokener(strEventJsonMessage);

            JSONObject jsonObj = new JSONObject(jsonTokener);

            Iterator<String> keys = jsonObj.keys();

            // trackEvent sits inside the try, so a value that can't be read as its type drops the
            // whole event.
            while (keys.hasNext()) {
                String key = keys.next();

                if (key.equals("af_revenue") || key.equals("productPrice")) {
                    eventParams.putDouble(key, jsonObj.getDouble(key));
                }else if(key.equals("HeroID") || key.equals("amount") || key.equals("isFirstRecharge") ||  key.equals("isSuc") || key.equals("type")) {
                    eventParams.putInt(key, jsonObj.getInt(key));
                }else{
                    eventParams.putString(key, jsonObj.getString(key));
                }
            }

            eventParams.putLong("myTimestamp", new Date().getTime());

            UnionGameSDK.trackEvent(s_context, strEventname, eventParams);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The raw code goes to nativeOnOpenScore first. Then a toast shows Finished for code 0 and
     * Failed for any other code.
     */
    public static void openScorePage() {
        UnionGameSDK.sendMessage(MainActivity.mInstance, "launchReview", null, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                nativeOnOpenScore(code);

                if (code == 0) {
                    showToast("Finished");
                } else {
                    showToast("Failed");
                }
            }
        });
    }

    //获取localeproductinfo
    public static void getLocaleProductInfoJni(String strProductIds){

        // strProductIds is passed as one string in the productId extra. Native code receives the
        // code and data on every callback, before either log line runs.
        Log.d("sjmy", "sdk getLocaleProductInfo: strProductIds=" + strProductIds);

        Intent intent = new Intent("GET_PRODUCT_DETAILS");
        intent.putExtra("productId", strProductIds);
        UnionGameSDK.extraAction(MainActivity.mInstance, intent, new UnionCallback<String>() {
            @Override

            public void callback(int code, String data) {
                nativeOnLocaleProductOK(code, data);

                if (code == 0 && !TextUtils.isEmpty(data)) {
                    Log.d("sjmy", "sdk getLocaleProductInfo suc"+ data);

                } else {
                    // 获取失败
                    Log.d("sjmy", "sdk getLocaleProductInfo fail! "+ data);
                }
            }
        });

        return;
    }
}
