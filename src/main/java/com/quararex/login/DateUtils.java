/*
 * Formats a moment as a 17-digit local-time string, down to milliseconds.
 */
package com.quararex.login;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateUtils {
    /** The moment as "yyyyMMddHHmmssSSS". */
    static String format(Date date) {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(date);
    }
}
