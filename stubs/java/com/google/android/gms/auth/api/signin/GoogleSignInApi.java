/*
 * Stand-in for Google Play services' GoogleSignInApi. The sign-in intent starts the sign-in hub
 * (SignInHubActivity, the stand-in account picker), whose result getSignInResultFromIntent reads;
 * signOut succeeds on the main thread.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(client.getContext(), SignInHubActivity.class);
    }

    /**
     * Null for no data, as the library answers.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        Status status = new Status(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, CommonStatusCodes.INTERNAL_ERROR));
        GoogleSignInAccount account = null;
        if (status.isSuccess()) {
            account = new GoogleSignInAccount(data.getStringExtra(SignInHubActivity.EXTRA_ID),
                    data.getStringExtra(SignInHubActivity.EXTRA_ID_TOKEN));
        }
        return new GoogleSignInResult(account, status);
    }
}
