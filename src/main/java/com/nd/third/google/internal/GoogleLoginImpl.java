/*
 * Runs Google sign-in through the Play services GoogleApiClient and reports the outcome to a
 * ThirdLoginCallback as a JSON string, a cancel or an error. init reads the app id and auth client
 * id from manifest meta-data. login stores the activity and callback, checks Play services, builds
 * the client on the first call and then connects. onConnected signs out and launches the sign-in
 * intent, and the host's onActivityResult hands the result to handleSignInResult and disconnects
 * the client. Connection failures and suspensions go straight to the callback's onError.
 */
package com.nd.third.google.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

/**
 * GooglePlay登录认证实现类
 */
public class GoogleLoginImpl implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IThirdLogin {

    /**
     * Request code given to startActivityForResult; onActivityResult handles only results carrying
     * this value, so the host can forward every result here.
     */
    private static int signInRequestCode = 10001;

    /**
     * Set only on the first checkPlayServices call; every later login compares this stored value
     * with ConnectionResult.SUCCESS.
     */
    private int playServicesStatus;
    /**
     * Built in checkPlayServices only when Play services are available and stays null otherwise,
     * which startSignIn reports as an error.
     */
    private GoogleApiClient apiClient;

    /**
     * The activity and callback from the latest login call; the connection callbacks and result
     * handling use these fields, so a second login replaces the target of any pending result.
     */
    private Activity activity;
    private ThirdLoginCallback callback;
    /**
     * Once set, neither the availability status nor the client is computed again, so the client
     * stays built from the activity of the first login.
     */
    private boolean checked;
    /**
     * Read from manifest meta-data in init; authId is the server client id for both the auth code
     * and the ID token, and appId is echoed back in the success JSON.
     */
    private String appId;
    private String authId;


    /**
     * Called from onConnected. A null client, a null context or any exception thrown while
     * starting is reported as onError(-10005) and is not rethrown.
     */
    private void startSignIn(Activity activity) {

        try {

            if (null != apiClient) {
                Context context = apiClient.getContext();
                if (context == null) {
                    if (null != callback) {
                        LogDebug.d("GoogleLogin", "mGoogleSignInClient.getContext is null", activity);
                        callback.onError(-10005, null, "mGoogleSignInClient.getContext is null");
                    }
                } else {

                    // 先登出，以便每次都让用户重新选择帐号
                    Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // Runs once signOut completes, whatever its status; the picker's
                            // result comes back through onActivityResult under signInRequestCode.
                            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
                            activity.startActivityForResult(signInIntent, signInRequestCode);
                        }
                    });

                }
            } else {
                if (null != callback) {
                    LogDebug.d("GoogleLogin", "mGoogleSignInClient is null", activity);
                    callback.onError(-10005, null, " mGoogleSignInClient is null");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                LogDebug.d("GoogleLogin", "signIn exception", activity);
                callback.onError(-10005, null, "signIn exception");
            }
        }
    }

    /**
     * Called after each sign-in result, so the next login's connectClient starts a fresh
     * connection, which is what leads to onConnected and a new sign-in.
     */
    private void disconnectClient() {
        if (apiClient != null && apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    /**
     * login calls this only after a SUCCESS status, when checkPlayServices has already built the
     * client.
     */
    private void connectClient() {
        if (apiClient != null) {
            apiClient.connect();
        }
    }

    /**
     * Throws RuntimeException when either meta-data value is missing or empty, so a bad manifest
     * fails here and not at sign-in. Must run before login, because checkPlayServices reads authId
     * when it builds the sign-in options.
     */
    @Override
    public void init(Context context) {
        // 获取metaData的值
        appId = SdkUtil.getMetaDataFromApp(context, "com.google.android.gms.ApplicationId");
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Google appId is not configured in the AndroidManifest.xml file");
        }
        authId = SdkUtil.getMetaDataFromApp(context, "com.google.android.gms.auth_client_id");
        if (TextUtils.isEmpty(authId)) {
            throw new RuntimeException("Google authId is not configured in the AndroidManifest.xml file");
        }
    }

    /**
     * Does not start sign-in itself: connect is asynchronous, and the flow goes on in onConnected
     * or onConnectionFailed. Without Play services the callback gets onError(-10005) at once.
     */
    @Override
    public void login(Activity activity, ThirdLoginCallback callback) {
        this.callback = callback;
        this.activity = activity;
        checkPlayServices(activity);
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            LogDebug.d("GoogleLogin", "connect connect connect...", activity);
            connectClient();
        } else {
            LogDebug.e("GoogleLogin", "connect google play server error...", activity);
            this.callback.onError(-10005, null, "connect google play server error");
        }
    }

    /**
     * Signs out only while the client is connected; because onActivityResult disconnects after
     * each result, the sign-out in startSignIn is what clears the previous account before each new
     * sign-in.
     */
    @Override
    public void logout() {
        if (apiClient != null && apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
        }
    }

    /**
     * After the result has been reported the client is disconnected, so the next login reconnects
     * and reaches onConnected again.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == signInRequestCode) {
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            disconnectClient();
        }
    }


    /**
     * The lifecycle hooks are empty: connecting happens in login and disconnecting after the
     * sign-in result, not with the activity lifecycle.
     */
    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    // GoogleApiClient.ConnectionCallbacks
    @Override
    public void onConnected(Bundle bundle) {
        // Each successful connect lands here, so each login leads to one sign-in attempt using the
        // activity stored by login.
        LogDebug.d("GoogleLogin", "onConnected onConnected onConnected", activity);
        startSignIn(activity);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The suspension cause appears only in the log; the callback gets onError(-10005) with a
        // fixed message.
        LogDebug.d("GoogleLogin", "onConnectionSuspended fail i=" + cause, activity);
        callback.onError(-10005, null, "onConnectionSuspended fail");
    }

    // com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With a null result the message stays empty. Otherwise, for example, error code 4 with a
        // null error message gives "code:4msg:null".
        String message = "";
        if (result != null) {
            message = "code:" + result.getErrorCode() + "msg:" + result.getErrorMessage();
        }
        LogDebug.d("GoogleLogin", "onConnectionFailed fail " + message, activity);

        callback.onError(-10005, null, message);
    }

    /**
     * synchronized, and guarded by checked, so the availability check and the client build happen
     * at most once per instance. When Play services are unavailable, checked is still set, so
     * later logins reuse that status and report the error again without a new check.
     */
    private synchronized void checkPlayServices(Activity activity) {
        if (checked)
            return;
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        playServicesStatus = api.isGooglePlayServicesAvailable(activity);
        LogDebug.d("GoogleLogin", "GoogleApiAvailability gpResultCode=" + playServicesStatus, activity);

        if (playServicesStatus == ConnectionResult.SUCCESS) {
            // Requests the server auth code, the ID token and the email, with authId as the server
            // client id for both; the ID token is what handleSignInResult puts in the success
            // JSON.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(authId)
                    .requestIdToken(authId)
                    .requestEmail()
                    .build();

            // This instance receives both kinds of connection callback, which lead to startSignIn
            // on success and to onError on failure.
            apiClient = new GoogleApiClient.Builder(activity)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
        checked = true;
    }


    /**
     * 处理登录返回信息
     *
     */
    private void handleSignInResult(GoogleSignInResult googleSignInResult) {
        // Stays 0 when there is no result or no status, which picks the onError(-10005) branch
        // below instead of -10012 carrying the code as text.
        int statusCode = 0;
        if (googleSignInResult != null) {
            LogDebug.d("GoogleLogin", "google isSuccess=" + googleSignInResult.isSuccess(), activity);
        }
        if (googleSignInResult != null && googleSignInResult.isSuccess()) {
            GoogleSignInAccount acct = googleSignInResult.getSignInAccount();
            if (null != acct) {
                // For example, appId "A", token "T" and account id "42" give
                // {"appId":"A","idToken":"T","openId":"42"}.
                String clientInfo = String.format("{\"appId\":\"%1$s\",\"idToken\":\"%2$s\",\"openId\":\"%3$s\"}", appId, acct.getIdToken(), acct.getId());
                if (null != callback) {
                    callback.onSuccess(clientInfo);
                }
            } else {
                if (null != callback) {
                    LogDebug.d("GoogleLogin", "googleSignInResult is success, but account is null", activity);
                    callback.onError(-10005, null, "googleSignInResult is success, but account is null");
                }
            }
        } else {
            String statusMsg = null;
            Status status = null;
            if (googleSignInResult != null)
                status = googleSignInResult.getStatus();

            if (status != null) {
                // 取消
                statusCode = status.getStatusCode();
                // Either cancel code ends with onCancel and no error, so the caller can tell a
                // dismissed picker from a failure.
                if (isUserCancelled(statusCode)) {
                    if (null != callback)
                        callback.onCancel();
                    return;
                }

                // Turns the code into a localized message through the activity stored by login.
                statusMsg = getErrorMessage(statusCode);
            }
            if (null != callback) {
                LogDebug.d("GoogleLogin", "statusMsg=" + statusMsg, activity);
                // For example, a NETWORK_ERROR status gives onError(-10012, that code as a string,
                // the network-error message).
                if (0 != statusCode) {
                    callback.onError(-10012, String.valueOf(statusCode), statusMsg);
                } else {
                    callback.onError(-10005, null, statusMsg);
                }
            }
        }
    }

    /**
     * 登录取消时，返回的状态码
     *
     * @param statusCode 状态码
     * @return true：取消登录
     */
    private boolean isUserCancelled(int statusCode) {
        return CommonStatusCodes.CANCELED == statusCode
                || GoogleSignInStatusCodes.SIGN_IN_CANCELLED == statusCode;
    }

    /**
     * 获取失败原因
     *
     * @param statusCode 状态码
     */
    private String getErrorMessage(int statusCode) {
        // Reads its strings through the activity stored by login, so it needs login to have run.
        // SIGN_IN_REQUIRED shares the network-error message, and any code not listed gets the
        // generic failure message.
        String statusMsg;
        switch (statusCode) {
            case CommonStatusCodes.API_NOT_CONNECTED:
                statusMsg = activity.getString(Res.string.nd_author_google_api_not_connected);
                break;
            case CommonStatusCodes.DEVELOPER_ERROR:
                statusMsg = activity.getString(Res.string.nd_author_google_developer_error);
                break;
            case CommonStatusCodes.SERVICE_DISABLED:
                statusMsg = activity.getString(Res.string.nd_author_google_service_disabled);
                break;
            case CommonStatusCodes.INTERNAL_ERROR:
                statusMsg = activity.getString(Res.string.nd_author_google_internal_error);
                break;
            case GoogleSignInStatusCodes.INVALID_ACCOUNT:
                statusMsg = activity.getString(Res.string.nd_author_google_invalid_account);
                break;
            case CommonStatusCodes.INTERRUPTED:
                statusMsg = activity.getString(Res.string.nd_author_google_interrupted);
                break;
            case CommonStatusCodes.SIGN_IN_REQUIRED:
            case CommonStatusCodes.NETWORK_ERROR:
                statusMsg = activity.getString(Res.string.nd_author_google_network_error);
                break;
            case GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS:
                statusMsg = activity.getString(Res.string.nd_author_google_sign_in_currently_in_progress);
                break;
            case GoogleSignInStatusCodes.SIGN_IN_FAILED:
                statusMsg = activity.getString(Res.string.nd_author_google_sign_in_failed);
                break;
            case CommonStatusCodes.SERVICE_VERSION_UPDATE_REQUIRED:
                statusMsg = activity.getString(Res.string.nd_author_google_update_required);
                break;
            case CommonStatusCodes.TIMEOUT:
                statusMsg = activity.getString(Res.string.nd_author_google_timeout);
                break;
            default:
                statusMsg = activity.getString(Res.string.nd_error_google_author_failed);
                break;
        }
        return statusMsg;
    }
}
