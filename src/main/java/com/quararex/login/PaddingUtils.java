/*
 * Builds a string of n '0' characters; an n of zero gives an empty string.
 */
package com.quararex.login;

final class PaddingUtils {
    /** n zeros. */
    static String pad(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append('0');
        }
        return sb.toString();
    }
}
