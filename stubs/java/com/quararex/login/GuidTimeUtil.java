/*
 * Stand-in for the sign-in SDK's login-time record (not in this project): holds what
 * OpenApiFeedback hands to EventReporter.
 */
package com.quararex.login;

import android.content.Context;

public final class GuidTimeUtil {
    final int loginSource;
    final String code;
    final long startMillis;
    final int errorCode;
    final long durationMillis;
    final String msg;

    public GuidTimeUtil(Context context, int loginSource, String code, long startMillis, int errorCode,
            long durationMillis, String msg) {
        this.loginSource = loginSource;
        this.code = code;
        this.startMillis = startMillis;
        this.errorCode = errorCode;
        this.durationMillis = durationMillis;
        this.msg = msg;
    }
}
