/*
 * Null-tolerant emptiness checks: null counts as empty and blank, and isBlank also treats
 * whitespace-only text such as "  " as blank.
 */
package com.quararex.wifilocating.netutil;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Null, empty or whitespace only. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }
}
