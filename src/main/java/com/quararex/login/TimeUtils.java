package com.quararex.login;

final class TimeUtils {
    /** The number in s, or def when s is none. */
    static long parseLong(String s, long def) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
