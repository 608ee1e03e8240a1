/*
 * Starts the analytics SDK from the content provider lifecycle. When the system creates this
 * provider, onCreate calls AnalyticsCore.startSdk with the provider's context. Query, insert,
 * update, delete and getType store nothing and answer 0 or null.
 */
package com.nd.analytics.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.nd.analytics.sdk.core.AnalyticsCore;

public class NdAnalyticProvider extends ContentProvider {

    private static boolean isInit = false;

    public NdAnalyticProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The class lock and the static isInit flag together let startSdk run at most once per
        // process, even if several provider instances are created.
        synchronized (NdAnalyticProvider.class) {
            if (!isInit) {
                AnalyticsCore.startSdk(getContext());
                isInit = true;
            }
        }
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
