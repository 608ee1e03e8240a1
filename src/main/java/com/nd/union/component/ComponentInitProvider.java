/*
 * Uses the content provider lifecycle as an early startup hook: when the system creates the
 * provider, onCreate sets up the component manager and then notifies the SDK delegate with the
 * same context. Each data operation is a no-op that returns zero or null.
 */
package com.nd.union.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.nd.union.delegate.UnionSdkDelegate;
import com.nd.union.util.LogUtils;

public class ComponentInitProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        LogUtils.d("context:" + getContext());
        // The manager is initialized first, so by the time onAppCreate runs the component list is
        // loaded and the init message has already gone out to the components.
        ComponentManager.getInstance().init(getContext());
        UnionSdkDelegate.getInstance().onAppCreate(getContext());
        // Returning false reports that the provider did not load; it serves no data in any case.
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
