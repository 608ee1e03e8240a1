/*
 * Runs a Facebook login and turns the result into a JSON string for the SDK's ThirdLoginCallback.
 * init reads the app id from manifest meta-data. login registers a new callback, clears any
 * current session and asks for public_profile and email. The result reaches the registered
 * callback only through a forwarded onActivityResult. On success requestUserInfo fetches the
 * profile from the Graph API asynchronously and reports app id, token, user id, name and picture
 * URL; failures use error code -10006.
 */
package com.nd.third.facebook.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * Facebook三方登录
 */
public class FacebookLoginHandler implements IThirdLogin {

    /**
     * Replaced on every login and null before the first, which onActivityResult checks.
     */
    CallbackManager callbackManager;
    /**
     * Set in init and written into every success JSON string.
     */
    private String appId;

    @Override
    public void init(Context context) {
        appId = SdkUtil.getMetaDataFromApp(context, "com.facebook.sdk.ApplicationId");
        // A missing meta-data entry makes init throw a RuntimeException, rather than letting login
        // fail later.
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Facebook appId is not configured in the AndroidManifest.xml file");
        }
    }

    @Override
    public void login(final Activity activity, final ThirdLoginCallback loginCallback) {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogDebug.d("FacebookLogin", "login onSuccess", activity);
                        // A success without an access token is reported as an error, because the
                        // profile request needs the token.
                        if(null == loginResult || null == loginResult.getAccessToken()) {
                            if(null != loginCallback) {
                                loginCallback.onError(-10006, null, "loginResult is null or loginResult.getAccessToken() is null");
                            }
                            return ;
                        }
                        requestUserInfo(activity, loginResult.getAccessToken(), loginCallback);
                    }

                    @Override
                    public void onCancel() {
                        LogDebug.e("FacebookLogin", "login onCancel", activity);
                        if(null != loginCallback) {
                            loginCallback.onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (null != exception) {
                            exception.printStackTrace();
                        }
                        if(null != loginCallback) {
                            loginCallback.onError(-10006, null, (null == exception) ? "" : exception.getMessage());
                        }
                        LogDebug.e("FacebookLogin", "onError e" + ((null == exception) ? "" : exception.getMessage()),
                                activity);
                        // After a failed login the Facebook session is also cleared.
                        LoginManager.getInstance().logOut();
                    }
                });
        // Any current session is cleared before the login request starts.
        logout();
        LogDebug.d("FacebookLogin", "facebook login authorization", activity);
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    @Override
    public void logout() {
        // Errors from logOut are printed and swallowed, so login carries on even if logging out
        // fails.
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The lifecycle hooks need no work here; only onActivityResult is used.
     */
    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Before the first login there is no manager, and the result is ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns at once; loginCallback is called later from the Graph response, on success or on
     * error.
     */
    private void requestUserInfo(final Activity activity, final AccessToken accessToken, final ThirdLoginCallback loginCallback) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(
                            JSONObject jsonObject,
                            GraphResponse response) {
                        try {
                            if (response.getError() != null) {
                                if (loginCallback != null) {
                                    loginCallback.onError(-10006, null, response.getError().getErrorMessage());
                                }
                                return;
                            }
                            // A non-200 HTTP status ends the request without calling
                            // loginCallback.
                            if (response.getConnection().getResponseCode() != 200) {
                                return;
                            }
                            String userName = "";
                            String userPicture = "";
                            if (jsonObject.has("name")) {
                                userName = jsonObject.getString("name");
                            }
                            try {
                                if (jsonObject.has("picture")) {
                                    // The picture URL is nested as picture, then data, then url,
                                    // and each level is parsed again from its string form; a parse
                                    // failure is reported as "JSON parse error".
                                    JSONObject jsonObjectPicture = new JSONObject(jsonObject.getString("picture"));
                                    if (jsonObjectPicture.has("data")) {
                                        JSONObject jsonObjectPictureData = new JSONObject(jsonObjectPicture.getString("data"));
                                        if (jsonObjectPictureData.has("url")) {
                                            userPicture = jsonObjectPictureData.getString("url");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                if (loginCallback != null) {
                                    loginCallback.onError(-10006, null, "JSON parse error");
                                }
                                return;
                            }

                            // 未获取到头像时，使用当前Profile的头像
                            if (TextUtils.isEmpty(userPicture)) {
                                // The fallback asks for a 100 by 100 picture; with no current
                                // profile userPicture stays empty.
                                Profile profile = Profile.getCurrentProfile();
                                if (profile != null) {
                                    Uri profilePictureUri = profile.getProfilePictureUri(100, 100);
                                    if (profilePictureUri != null) {
                                        userPicture = profilePictureUri.toString();
                                    }
                                }
                            }

                            // 用户名由用户填写，需转义后再拼入JSON
                            String quotedName = JSONObject.quote(userName);
                            // Removing the quotes that JSONObject.quote adds leaves only the
                            // escaped text, so a name a"b becomes a\"b.
                            userName = quotedName.substring(1, quotedName.length() - 1);

                            // openId carries the Facebook user id from the token, and userPic may
                            // be empty if neither source gave a picture.
                            String loginInformation = String.format("{\"appId\":\"%1$s\",\"accessToken\":\"%2$s\"," +
                                            "\"openId\":\"%3$s\",\"name\":\"%4$s\", \"userPic\":\"%5$s\"}",
                                    appId, accessToken.getToken(), accessToken.getUserId(), userName,
                                    userPicture);

                            if (loginCallback != null) {
                                loginCallback.onSuccess(loginInformation);
                            }

                        } catch (Exception e) {
                            // Any other exception, including one thrown by loginCallback.onSuccess
                            // inside this try, ends in an "unknown error" report.
                            if (loginCallback != null) {
                                loginCallback.onError(-10006, null, "unknown error");
                            }
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // picture.type(large) selects the large picture whose url is parsed in the callback above.
        parameters.putString("fields",
                "id,email,name,picture.type(large),gender, birthday");
        request.setParameters(parameters);
        // executeAsync does not block; onCompleted runs when the response arrives.
        request.executeAsync();
    }
}
