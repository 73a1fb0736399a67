/*
 * Stand-in for the sign-in SDK's event tracker (not in this project): the event names, and a
 * track call that sends nothing.
 */
package com.quararex.login;

public final class StatTracker {
    public static final String CATEGORY = "login";
    public static final String EVENT = "loginFeedBack";
    public static final String KEY_FLAG = "flag";
    public static final String KEY_CODE = "code";
    public static final String KEY_MESSAGE = "message";

    public static void track(String category, String event, String[] keys, Object[] values) {
    }
}
