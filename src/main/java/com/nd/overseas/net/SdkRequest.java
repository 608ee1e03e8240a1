package com.nd.overseas.net;

import android.content.Context;
import android.os.Looper;

import com.nd.overseas.api.AccountApi;
import com.nd.overseas.core.SdkState;
import com.nd.overseas.core.ListenerManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.net.entity.WebTokenResult;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.ErrorCodeMapper;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.request.util.RequestCrypto;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.upload.UploadConfig;
import com.nd.overseas.util.crypto.KeyedCipher;
import com.nd.paysdk.utils.Base64Codec;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The account server's protocol, and three of its requests (the others are on AccountApi).
 *
 * A request is a JSON POST to the server's base URL plus the action: a plain head (Ver, AppId,
 * SdkVer, Platform, ScreenW, ScreenH, SessionId) and Data, the request's parameters as JSON. In
 * the init handshake Data is RSA-encrypted with the server's public key (RequestCrypto) and carries
 * the client key (SdkState.key); afterwards it is gzipped and then encrypted (KeyedCipher) with the
 * data key the server gave in the init answer. The answer is JSON: Code (the server's code, mapped
 * by ErrorCodeMapper), Msg (the text the listener's getResult() gives), and on success Data in the
 * same form as the request's. The init answer adds SessionId and DataKey, the data key encrypted
 * with the client key; an answer may carry PublicKey, the server's key to use from then on.
 * Listeners are called on the UI thread; a null listener is skipped.
 */
public class SdkRequest {
    private static final int PROTOCOL_VERSION = 1;
    private static final String ACT_INIT = "init";

    /** Turns the data of a successful answer into the listener's value. */
    public abstract static class Answer<T> {
        public abstract T read(JSONObject data) throws Exception;
    }

    public static void loadThirdLoginConfig(Context context, NdCallbackListener<Void> listener) {
        AccountApi.loadThirdLoginConfig(context, listener);
    }

    public static void getUnbindWebToken(Context context, int thirdType, String authJson, String openId,
                                         NdCallbackListener<WebTokenResult> listener) {
        AccountApi.getUnbindWebToken(context, thirdType, authJson, openId, listener);
    }

    public static void verifyThirdAccount(Context context, NdCallbackListener<PlatformBindInfo> listener, int thirdType,
                                          String authJson, String openId) {
        AccountApi.verifyThirdAccount(context, listener, thirdType, authJson, openId);
    }

    /**
     * Sends action act with params, and calls the listener with the mapped code and, on success,
     * what answer reads from the answer's data.
     */
    public static <T> void send(final Context context, final String act, JSONObject params,
                                final NdCallbackListener<T> listener, final Answer<T> answer) {
        final SdkManager host = SdkManager.getInstance();
        final SdkState state = host.getState();
        NdAppInfo appInfo = host.getAppInfo();
        byte[] body;
        try {
            byte[] clear = params.toString().getBytes(StandardCharsets.UTF_8);
            String data;
            if (ACT_INIT.equals(act)) {
                data = RequestCrypto.encryptToString(context, clear);
            } else if (state.dataKey == null) {
                fail(context, listener, NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID, Res.string.nd_core_not_initialized);
                return;
            } else {
                data = new KeyedCipher(state.dataKey).encrypt(RequestCrypto.gzipCompress(clear));
            }
            String sessionId = host.getSessionId();
            JSONObject request = new JSONObject();
            request.put("Ver", PROTOCOL_VERSION);
            request.put("AppId", appInfo.getAppId());
            request.put("SdkVer", host.getSdkVersion());
            request.put("Platform", "Android");
            request.put("ScreenW", state.screenWidth);
            request.put("ScreenH", state.screenHeight);
            request.put("SessionId", sessionId != null ? sessionId : "");
            request.put("Data", data);
            body = request.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.callback(NdErrorCode.ND_COM_PLATFORM_FAIL_ENCRY_DATA, null);
            }
            return;
        }

        final Payload payload = new Payload();
        RequestTask task = new RequestTask(Looper.getMainLooper());
        task.setResponseListener(new RequestTask.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int responseCode) {
                onAnswer(context, host, state, payload.getData(), listener, answer);
            }
        });
        task.setStatusCodeListener(new RequestTask.OnStatusCodeListener() {
            @Override
            public void onStatusCode(int requestId, int statusCode) {
                fail(context, listener, NdErrorCode.ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR, Res.string.nd_core_network_error);
            }
        });
        task.setExceptionListener(new RequestTask.OnExceptionListener() {
            @Override
            public void onException(int requestId, int responseCode, Exception e) {
                fail(context, listener, NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, Res.string.nd_core_network_error);
            }
        });
        task.setErrorListener(new RequestTask.OnErrorListener() {
            @Override
            public void onError(int requestId, int responseCode) {
                fail(context, listener, NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, Res.string.nd_core_network_error);
            }
        });
        HttpClient.getInstance().send(UploadConfig.getUploadUrl() + act, payload, body, task, null);
    }

    private static <T> void onAnswer(Context context, SdkManager host, SdkState state, byte[] body,
                                     NdCallbackListener<T> listener, Answer<T> answer) {
        JSONObject json;
        try {
            json = new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            fail(context, listener, NdErrorCode.ND_COM_PLATFORM_ERROR_HEAD_DATA, Res.string.nd_core_bad_answer);
            return;
        }
        if (json.has("PublicKey")) {
            RequestCrypto.storePublicKey(context, json.optString("PublicKey"));
        }
        int code = ErrorCodeMapper.mapErrorCode(json.optInt("Code", NdErrorCode.ND_COM_PLATFORM_ERROR_UNKNOWN));
        if (listener != null) {
            listener.setResult(json.optString("Msg"));
        }
        if (code != NdErrorCode.ND_COM_PLATFORM_SUCCESS) {
            if (code == NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID) {
                state.sessionActive = false;
                ListenerManager.notifySessionInvalid();
            }
            if (listener != null) {
                listener.callback(code, null);
            }
            return;
        }
        T value;
        try {
            if (json.has("DataKey")) {
                byte[] dataKey = Base64Codec.decode(RequestCrypto.decryptToString(json.getString("DataKey")));
                if (dataKey == null) {
                    throw new IllegalStateException("data key not readable");
                }
                state.dataKey = dataKey;
            }
            if (json.has("SessionId")) {
                host.setSessionId(json.getString("SessionId"));
            }
            JSONObject data = new JSONObject();
            if (json.has("Data")) {
                byte[] clear = RequestCrypto.gzipDecompress(new KeyedCipher(state.dataKey).decrypt(json.getString("Data")));
                data = new JSONObject(new String(clear, StandardCharsets.UTF_8));
            }
            value = answer.read(data);
        } catch (Exception e) {
            e.printStackTrace();
            fail(context, listener, NdErrorCode.ND_COM_PLATFORM_FAIL_DECRYPT_DATA, Res.string.nd_core_bad_answer);
            return;
        }
        if (listener != null) {
            listener.callback(NdErrorCode.ND_COM_PLATFORM_SUCCESS, value);
        }
    }

    private static <T> void fail(Context context, NdCallbackListener<T> listener, int code, int messageRes) {
        if (listener != null) {
            listener.setResult(context.getString(messageRes));
            listener.callback(code, null);
        }
    }
}
