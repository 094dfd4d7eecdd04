// Stand-in for Tencent XG push SDK (not served by any registry here): binds/unbinds push accounts per install.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class XGPushManager {
    /**
     * Unlike the XG service, which binds accounts on its servers, this stub only records them in
     * this install's preferences and runs the callback before returning.
     */
    public static void appendAccount(Context context, String account, XGIOperateCallback callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFail(null, -1, "account is empty");
            return;
        }
        change(context, account, true);
        callback.onSuccess(XGPushConfig.getToken(context), 0);
    }

    public static void delAccount(Context context, String account, XGIOperateCallback callback) {
        if (!change(context, account, false)) {
            callback.onFail(null, -1, "account not bound: " + account);
            return;
        }
        callback.onSuccess(XGPushConfig.getToken(context), 0);
    }

    private static synchronized boolean change(Context context, String account, boolean add) {
        SharedPreferences sp = XGPushConfig.prefs(context);
        Set<String> accounts = new HashSet<>(sp.getStringSet("accounts", new HashSet<String>()));
        boolean changed = add ? accounts.add(account) : accounts.remove(account);
        sp.edit().putStringSet("accounts", accounts).apply();
        return add || changed;
    }
}
