/*
 * Stand-in for the sign-in SDK's account and token store (not in this project): a plain store in
 * the SDK's preferences file (SdkConfig.prefsName) with the current account's guid, the known
 * account guids, the mobile number, the tokens and the login, security and auto-login flags.
 */
package com.quararex.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

final class ConfigStore {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SdkConfig.prefsName, Context.MODE_PRIVATE);
    }

    static void resetLoginState(Context context) {
        prefs(context).edit().remove("loginState").commit();
    }

    static void resetSecurityState(Context context) {
        prefs(context).edit().remove("securityState").commit();
    }

    static void resetAutoLogin(Context context) {
        prefs(context).edit().remove("autoLogin").commit();
    }

    static Account getCurrentAccount(Context context) {
        String guid = prefs(context).getString("currentGuid", null);
        return guid == null ? null : new Account(guid);
    }

    static Account getAccountByGuid(Context context, String guid) {
        return prefs(context).getStringSet("guids", new HashSet<String>()).contains(guid) ? new Account(guid) : null;
    }

    static void removeAccount(Context context, String guid) {
        SharedPreferences p = prefs(context);
        Set<String> guids = new HashSet<String>(p.getStringSet("guids", new HashSet<String>()));
        guids.remove(guid);
        SharedPreferences.Editor e = p.edit().putStringSet("guids", guids);
        if (guid.equals(p.getString("currentGuid", null))) {
            e.remove("currentGuid");
        }
        e.commit();
    }

    static void saveMobile(Context context, String mobile) {
        prefs(context).edit().putString("mobile", mobile).commit();
    }

    static void saveToken(Context context, String mobile, HeaderBuilder header) {
        prefs(context).edit().putString("token." + mobile, header.toString()).commit();
    }
}
