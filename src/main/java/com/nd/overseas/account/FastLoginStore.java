package com.nd.overseas.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.nd.overseas.sdk.NdUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts logged in on this device, newest first, for the fast-login list: each with how it
 * logged in last (as a guest, with its e-mail, or with a third-party platform). No password or
 * session is kept: logging in again goes through the same login.
 */
public class FastLoginStore {
    private static final String PREFS = "nd_overseas_fast_login";
    private static final String KEY_ACCOUNTS = "accounts";

    /** One earlier account. platform is the Platform code of its last login (0: guest or e-mail). */
    public static class Account {
        public String uin;
        public String userName;
        public String name;
        public int platform;
        public boolean guest;
        public long time;
    }

    public static boolean hasFastLoginAccounts(Context context) {
        return !getAccounts(context).isEmpty();
    }

    public static List<Account> getAccounts(Context context) {
        List<Account> accounts = new ArrayList<Account>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY_ACCOUNTS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                Account account = new Account();
                account.uin = item.getString("uin");
                account.userName = item.optString("userName");
                account.name = item.optString("name");
                account.platform = item.optInt("platform");
                account.guest = item.optBoolean("guest");
                account.time = item.optLong("time");
                accounts.add(account);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Puts the account just logged in at the top, in place of its earlier entry.
     */
    public static void save(Context context, NdUserInfo user) {
        Account account = new Account();
        account.uin = user.getUin();
        account.userName = user.getUserName();
        account.name = TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName();
        account.platform = user.getThirdPlatformType();
        account.guest = user.isGuest();
        account.time = System.currentTimeMillis();
        List<Account> accounts = getAccounts(context);
        accounts.add(0, account);
        write(context, accounts, account.uin, 1);
    }

    public static void remove(Context context, String uin) {
        write(context, getAccounts(context), uin, 0);
    }

    /** Writes the accounts, leaving out those with uin after the first keep of them. */
    private static void write(Context context, List<Account> accounts, String uin, int keep) {
        JSONArray array = new JSONArray();
        try {
            for (Account account : accounts) {
                if (account.uin.equals(uin) && keep-- <= 0) {
                    continue;
                }
                JSONObject item = new JSONObject();
                item.put("uin", account.uin);
                item.put("userName", account.userName);
                item.put("name", account.name);
                item.put("platform", account.platform);
                item.put("guest", account.guest);
                item.put("time", account.time);
                array.put(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs(context).edit().putString(KEY_ACCOUNTS, array.toString()).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
