/*
 * Stand-in for Google Play services' sign-in hub, the activity the sign-in intent starts. There is
 * no Google account on this device: it plays the user at the account picker and finishes at once
 * with the result GoogleSignInApi.getSignInResultFromIntent reads.
 *
 * Nobody is signed in unless the run chooses the account: accountId (or, at start, the system
 * property google.signin.accountId) is the id of the Google account the user picks; with none (the
 * default) the user backs out (SIGN_IN_CANCELLED). When failure is not 0, the sign-in fails with
 * that status code instead (a CommonStatusCodes or GoogleSignInStatusCodes value). The account's
 * ID token is a stand-in ("stand-in-id-token:" + id), no Google credential.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;

public class SignInHubActivity extends Activity {

    public static String accountId = System.getProperty("google.signin.accountId");
    public static int failure;

    /** Extras of the result, read by GoogleSignInApi. */
    public static final String EXTRA_STATUS = "status";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ID_TOKEN = "idToken";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        if (failure != 0) {
            data.putExtra(EXTRA_STATUS, failure);
        } else if (accountId == null) {
            data.putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        } else {
            data.putExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SUCCESS);
            data.putExtra(EXTRA_ID, accountId);
            data.putExtra(EXTRA_ID_TOKEN, "stand-in-id-token:" + accountId);
        }
        setResult(data.hasExtra(EXTRA_ID) ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }
}
