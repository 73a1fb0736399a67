/*
 * Stand-in for the sign-in SDK's session state (not in this project): whether a login is under
 * way, where it started from and when, and its waiting dialog. Nothing starts a login here, so it
 * stays disabled unless a caller sets it.
 */
package com.quararex.login;

import android.app.Dialog;
import android.content.Context;

import java.util.Date;

public final class NetworkManager {
    public static boolean enabled = false;
    public static int loginSource;
    public static Date startTime;
    static Dialog dialog;

    public static boolean isEnabled() {
        return enabled;
    }

    static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    /** The codes that mean the stored account is no longer valid (SdkConfig.loginCodes). */
    static boolean isAccountErrorCode(int code) {
        for (int c : SdkConfig.loginCodes) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }
}
