/*
 * Three static calls that pass their arguments unchanged to AccountApi, so each result reaches the
 * listener exactly as AccountApi delivers it.
 */
package com.nd.overseas.request;

import android.content.Context;

import com.nd.overseas.api.AccountApi;
import com.nd.overseas.sdk.NdCallbackListener;

/**
 * The bind screens' name for three of the account server's requests (AccountApi).
 */
public class AccountRequest {

    public static void loadPlatformConfig(Context context, NdCallbackListener<Void> listener) {
        AccountApi.loadPlatformConfig(context, listener);
    }

    public static void refreshUserInfo(Context context, NdCallbackListener<Void> listener) {
        AccountApi.refreshUserInfo(context, listener);
    }

    /**
     * The only method whose name differs from its AccountApi target, queryBindPlatforms;
     * guestLogin calls that target with the logged-in user's userName.
     */
    public static void requestBindInfo(Context context, NdCallbackListener<Void> listener, String userName) {
        AccountApi.queryBindPlatforms(context, listener, userName);
    }
}
