/*
 * Maintains a saved account list in a private preferences file, parsed through RUtils.getLoginInfo
 * and rewritten whole with Gson on each change. Adding removes any entry with the same user name
 * and appends the new one, so names stay unique and the newest entry sits at the end. When the
 * password is kept, the account and password are also written to RUtils' separate preference file.
 */
package com.obmenia.sdk.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.obmenia.sdk.model.LoginInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Local account history, a JSON array of {u, p} in SharedPreferences. The last entry is the
 * account logged in last.
 */
public class LoginInfoUtils {

    private static final String SP_NAME = "buer_login_history";
    private static final String KEY = "accounts";

    /** Never null; empty when nothing is stored. */
    public static List<LoginInfo> getLoginInfoFormStorage(Context context) {
        // A missing key passes null to RUtils.getLoginInfo, which returns an empty list, as it
        // also does for unparseable JSON.
        return RUtils.getLoginInfo(context, context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY, null));
    }

    private static void save(Context context, List<LoginInfo> list) {
        // apply writes to disk asynchronously; the in-memory preferences already hold the change
        // for the next read.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY, new Gson().toJson(list)).apply();
    }

    /** Callers reverse the list first, so the first entry is the latest account; null if empty. */
    public static LoginInfo getLastLoginInfo(Context context, List<LoginInfo> list) {
        // Returns element 0 of the list as passed; in stored order that is the earliest-added
        // entry.
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /** Appends the account (an older entry of the same name is dropped). */
    public static void addLoginInfoToStorage(Context context, String uname, String pwd, boolean savePsd) {
        List<LoginInfo> list = getLoginInfoFormStorage(context);
        // Removing before adding moves a reused name to the end instead of duplicating it: [a, b]
        // plus a gives [b, a].
        remove(list, uname);
        JsonObject o = new JsonObject();
        o.addProperty("u", uname);
        // With savePsd false an empty password is stored, but the name still enters the list.
        o.addProperty("p", savePsd ? pwd : "");
        // Gson maps the u and p keys of the JsonObject onto the LoginInfo fields of those names.
        list.add(new Gson().fromJson(o, LoginInfo.class));
        save(context, list);
        // The last saved account is the one LoginControl logs in automatically on the next start.
        if (savePsd) {
            RUtils.setSharePreferences(context, "buer_account", uname);
            RUtils.setSharePreferences(context, "buer_password", pwd);
        }
    }

    public static void delAccountFormStorage(Context context, String uname) {
        List<LoginInfo> list = getLoginInfoFormStorage(context);
        remove(list, uname);
        save(context, list);
    }

    private static void remove(List<LoginInfo> list, String uname) {
        for (Iterator<LoginInfo> it = list.iterator(); it.hasNext(); ) {
            // A null name matches nothing, so the list is left unchanged.
            if (uname != null && uname.equals(it.next().getU())) it.remove();
        }
    }
}
