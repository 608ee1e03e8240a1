/*
 * Adapts a caller's list of FastLoginStore accounts to rows, reusing convertView when the ListView
 * offers one. The adapter keeps the caller's list itself, not a copy. A delete therefore removes
 * the account from that list and from the store by its uin, then refreshes the rows. The click
 * handler reading the same list stays in step with the rows shown.
 */
package com.nd.overseas.mvp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.overseas.account.FastLoginStore;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdPlatformEntry;
import com.nd.overseas.third.manager.ThirdLoginManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.TimeFormatUtil;

import java.util.List;

/**
 * Rows of earlier accounts (FastLoginStore): the icon of the way it logged in, its name, when it
 * logged in last, and a button that forgets it.
 */
class LoginHistoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<FastLoginStore.Account> accounts;

    LoginHistoryAdapter(Context context, List<FastLoginStore.Account> accounts) {
        this.context = context;
        // The list is held by reference and changed in place by the delete button.
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public FastLoginStore.Account getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each view in the row is set again below, so a recycled row keeps nothing from the
        // account it showed before.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ThemeRes.layout.nd_login_history_list_item, parent, false);
        FastLoginStore.Account account = accounts.get(position);
        // Icon 0 leaves the image empty. That is the case for e-mail accounts and for a platform
        // code no registered platform matches.
        int icon = 0;
        if (account.guest) {
            icon = Res.drawable.nd_icon_login_guest;
        } else if (account.platform > 0) {
            ThirdPlatformEntry entry = SdkUtil.findPlatform(ThirdLoginManager.getRegisteredPlatforms(),
                    Platform.getPlatform(account.platform), "", false);
            icon = entry != null ? entry.getIconRes() : 0;
        }
        ((ImageView) row.findViewById(Res.id.nd_iv_platform_icon)).setImageResource(icon);
        ((TextView) row.findViewById(Res.id.nd_tv_account)).setText(account.name);
        ((TextView) row.findViewById(Res.id.nd_tv_login_time)).setText(TimeFormatUtil.getRelativeTime(context, account.time));
        // Not focusable, so that a touch on the rest of the row still picks the row.
        row.findViewById(Res.id.nd_btn_delete).setFocusable(false);
        // The listener holds the position this row was bound at. notifyDataSetChanged rebinds the
        // visible rows, so each listener then holds its current position.
        row.findViewById(Res.id.nd_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is taken out of the shared list, and its uin is then removed from
                // the store.
                FastLoginStore.remove(context, accounts.remove(position).uin);
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
