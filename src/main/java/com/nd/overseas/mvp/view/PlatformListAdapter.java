/*
 * Turns a list of ThirdPlatformEntry into rows for a ListView. The bind list and the quick login
 * both pass a null map, so their rows never show a bound account.
 */
package com.nd.overseas.mvp.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows of a platform list: the entry's icon and name, followed by the account bound to it when
 * bound names one.
 */
class PlatformListAdapter extends BaseAdapter {
    private final Context context;
    private final List<ThirdPlatformEntry> entries;
    /**
     * Platform to bound account name; null means no row shows one.
     */
    private final Map<Platform, String> bound;

    PlatformListAdapter(Context context, List<ThirdPlatformEntry> entries, Map<Platform, String> bound) {
        this.context = context;
        // A null list is replaced by an empty one, so getCount gives 0 instead of failing.
        this.entries = entries != null ? entries : new ArrayList<ThirdPlatformEntry>();
        this.bound = bound;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public ThirdPlatformEntry getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both the icon and the name are set on every bind, so a recycled row shows only its new
        // entry.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(Res.layout.nd_platform_list_item, parent, false);
        ThirdPlatformEntry entry = entries.get(position);
        String name = entry.getName();
        // The entry's own name comes first; when it is empty, the platform's name is used, and
        // with no platform it stays as it was.
        if (TextUtils.isEmpty(name) && entry.getPlatform() != null) {
            name = entry.getPlatform().getName();
        }
        // For a platform in the map, the string resource is formatted with two arguments: the
        // name, then the bound account.
        if (bound != null && entry.getPlatform() != null && bound.containsKey(entry.getPlatform())) {
            name = context.getString(Res.string.nd_platform_bound, name, bound.get(entry.getPlatform()));
        }
        ((ImageView) row.findViewById(Res.id.nd_iv_platform_icon)).setImageResource(entry.getIconRes());
        ((TextView) row.findViewById(Res.id.nd_tv_platform_name)).setText(name);
        return row;
    }
}
