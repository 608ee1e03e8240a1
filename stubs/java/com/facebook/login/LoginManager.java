/*
 * Stand-in for the Facebook SDK's LoginManager. There is no Facebook app here:
 * logInWithReadPermissions plays the user at the Facebook login screen and returns the result to
 * the activity through its onActivityResult on the main thread, under the SDK's login request
 * code, as the framework does when the login activity finishes. The host passes it to the
 * CallbackManager, which reaches the callback registered here.
 *
 * Nobody is signed in unless the run chooses the user: userId and userName (or, at start, the
 * system properties facebook.login.userId and facebook.login.userName) are the Facebook user who
 * logs in; with no userId (the default) the user backs out of the login screen. When error is set,
 * the login fails with that message. A login gives the user a stand-in access token
 * ("stand-in-token:" + id, no Facebook credential) and makes them the current Profile; logOut
 * clears the Profile.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.Collection;

public class LoginManager {

    public static String userId = System.getProperty("facebook.login.userId");
    public static String userName = System.getProperty("facebook.login.userName", "");
    public static String error;

    /** The Facebook SDK's request code for login (0xface). */
    static final int REQUEST_CODE = 0xface;
    static final String EXTRA_USER_ID = "userId";
    static final String EXTRA_USER_NAME = "userName";
    static final String EXTRA_ERROR = "error";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager,
                                 final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                } else if (data.hasExtra(EXTRA_ERROR)) {
                    callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
                } else {
                    String id = data.getStringExtra(EXTRA_USER_ID);
                    Profile.setCurrentProfile(new Profile(id));
                    callback.onSuccess(new LoginResult(new AccessToken("stand-in-token:" + id, id,
                            data.getStringExtra(EXTRA_USER_NAME))));
                }
            }
        });
    }

    public void logOut() {
        Profile.setCurrentProfile(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        if (error != null) {
            data.putExtra(EXTRA_ERROR, error);
        } else if (userId == null) {
            resultCode = Activity.RESULT_CANCELED;
        } else {
            data.putExtra(EXTRA_USER_ID, userId);
            data.putExtra(EXTRA_USER_NAME, userName);
        }
        CallbackManager.postResult(activity, REQUEST_CODE, resultCode, data);
    }
}
