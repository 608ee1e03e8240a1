/*
 * Holds the device's push token together with app, platform, server, language and extra fields,
 * and posts them to the backend once enough of them are known. The token comes from the Firebase
 * instance ID (on aysInit after the Google services check, or on updateFcmTokenAgain) or from the
 * setFcmToken action. setFcmParam supplies appId and platformId, and uploadFcmParam supplies the
 * server, language and extra fields. Each change calls sendTokenToServer, which sends nothing
 * until the token, appId and a non-zero platformId are all set, so these calls may arrive in any
 * order. The token is also forwarded to another component as receiveTokenFromFcm.
 */
package com.nd.union.component.fcm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.CheckGsCallback;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.LogUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FcmComponent implements IComponent
{
    /**
     * Request path placed in the bundle of the post_async message.
     */
    private static final String PUSH_NOTIFY_TOKEN = "/jsdk/notifypush/pushNotifyToken";
    private String refreshedToken;
    /**
     * Zero means not set and blocks every upload; Bundle.getInt returns 0 when the platformId key
     * is missing.
     */
    private int platformId;
    private String appId;
    /**
     * serverId, language and extInfo go into every upload; until uploadFcmParam sets them they are
     * "0", "0" and empty.
     */
    private String serverId = "0";
    private String language = "0";
    private String extInfo = "";


    @Override
    public <T> boolean sendMessage(Context context, String action, Bundle params, UnionCallback<T> callback)
    {
        if (!TextUtils.isEmpty(action))
        {
            switch (action)
            {

                case "aysInit":
                    init(context,params);
                    break;
                case "getFcmToken":
                    getFcmToken(context, params, callback);
                    break;
                case "setFcmToken":
                    setFcmToken(context, params);
                    break;

                case "setFcmParam":
                    setFcmParam(context, params);
                    break;

                case "uploadFcmParam":
                    uploadFcmParam(context, params);
                    break;

                case "updateFcmTokenAgain":
                    // Re-reads the current token on the calling thread and pushes it to both
                    // receivers, without the Google services check that aysInit makes.
                    refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    sendTokenToAf(context);
                    sendTokenToServer(context);
                    break;

            }
        }

        return false;
    }

    private void setFcmToken(Context context, Bundle params) {
        if(params != null){
            // A missing token key sets refreshedToken to null, which then blocks the server
            // upload.
            refreshedToken = params.getString("token");
            sendTokenToServer(context);
            sendTokenToAf(context);
        }
    }

    private void setFcmParam(Context context, Bundle params){
        if(params != null){
            appId = params.getString("appId");
            platformId = params.getInt("platformId");
            sendTokenToServer(context);
        }
    }

    private void uploadFcmParam(Context context, Bundle params){
        if(params != null){
            // A missing key keeps the value sent so far.
            serverId = params.getString("serverId", serverId);
            language = params.getString("language", language);
            extInfo = params.getString("extInfo", extInfo);
            sendTokenToServer(context);
        }
    }


    private void init(final Context context, Bundle params) {

        LogUtils.d("FcmComponent init");
        // The token is fetched only when the asynchronous Google services check reports true; an
        // exception from the fetch is printed and logged, and the earlier token stays cached.
        UnionTool.checkGoogleService(context, new CheckGsCallback() {
            @Override
            public void onResult(boolean result) {
                LogUtils.d("FcmComponent checkGoogleService onResult:" + result);
                if(result){
                    try{
                        refreshedToken = FirebaseInstanceId.getInstance().getToken();
                        LogUtils.d("FcmComponent refreshedToken=" + refreshedToken);
                        sendTokenToAf(context);
                        sendTokenToServer(context);
                    }catch (Exception e){
                        e.printStackTrace();
                        LogUtils.e("FcmComponent refreshedToken exception");
                    }
                }
            }
        },"fcm init");



    }

    private <T> void getFcmToken(Context context, Bundle params, UnionCallback<T> callback) {
        if(callback != null){
            // Hands back whatever token is cached, which is null before any has arrived, always
            // with code 0; the cast is unchecked, so T must accept a String.
            callback.callback(0, (T) refreshedToken);
        }
    }

    /**
     * synchronized lets only one thread at a time check the fields and build a request on this
     * instance.
     */
    private synchronized  void sendTokenToServer(Context context) {
        if(TextUtils.isEmpty(refreshedToken) || TextUtils.isEmpty(appId) || platformId == 0){
            return;
        }

        // On this path the oaid field is always sent as an empty string.
        doSendTokenToServer(context,"");
    }

    private void doSendTokenToServer(Context context,String oaid){
        // idfv and uin are always empty and osType is always android; device identifiers come from
        // DeviceUtils.
        Map<String, String> params = new HashMap<>();// 请求参数
        params.put("deviceToken", refreshedToken);
        params.put("imei", DeviceUtils.getImei(context));
        params.put("imsi", DeviceUtils.getImsi());
        params.put("platformId", String.valueOf(platformId));
        params.put("appId",appId);
        params.put("packageName",DeviceUtils.getPackageName(context));
        params.put("androidid", DeviceUtils.getAndroidId(context));
        params.put("idfa", DeviceUtils.getIdfa());
        params.put("oaid", oaid);
        params.put("serail", DeviceUtils.getSerail(context));
        params.put("mac", DeviceUtils.getMac(context));
        params.put("idfv", "");
        params.put("uin", "");
        params.put("osType", "android");
        params.put("serverId", serverId);
        params.put("language", language);
        params.put("extInfo", extInfo);

        Bundle requestData = new Bundle();
        String data;
        try {
            // The map is serialised to JSON and encrypted with RSAHelper into the Info field; if
            // that throws, the error is printed and the request still goes out with an empty param
            // bundle.
            JSONObject jsonObject = new JSONObject(params);
            data = jsonObject.toString();
            String encryptData = RSAHelper.encipher(data);
            requestData.putString("Info", encryptData);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString("path", PUSH_NOTIFY_TOKEN);
        bundle.putBoolean("isNewApi", true);
        bundle.putBundle("param", requestData);
        // The post is handed to UnionGameSDK as post_async, and no result is read here.
        UnionGameSDK.sendMessage(context, "post_async", bundle);
    }

    private void sendTokenToAf(Context context) {
        Bundle bundle = new Bundle();
        // The token is forwarded as it is, null included.
        bundle.putString("token",refreshedToken);
        ComponentManager.getInstance().sendComponentMessage(context,"receiveTokenFromFcm",bundle);
    }

}
