/*
 * Stand-in for the sign-in SDK's login-time reporter (not in this project; its service is not
 * known here): sends nothing.
 */
package com.quararex.login;

import android.content.Context;

public final class EventReporter {
    public static void report(Context context, GuidTimeUtil event) {
    }
}
