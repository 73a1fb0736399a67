/*
 * Turns a byte count into readable text. It steps through units of 1024 and picks the largest unit
 * whose value is strictly greater than 1.
 */
package com.quararex.wifilocating.netutil;

import java.text.DecimalFormat;

public final class SizeFormatter {
    private static final DecimalFormat decimalFormat = new DecimalFormat(
            "###,##0.00");
    private static final DecimalFormat integerFormat = new DecimalFormat(
            "###,##0");

    /**
     * Because each comparison is strict, exactly 1024 stays as 1,024 bytes, while 1536 gives 1.50
     * KB and 3221225472 gives 3.00 GB. Units above bytes print two decimals, and separators follow
     * the default locale.
     */
    public static String formatSize(float fileSize) {
        if (fileSize / 1024.0F / 1024.0F / 1024.0F > 1.0F) {
            String formatedFileSize = decimalFormat.format(fileSize / 1024.0F
                    / 1024.0F
                    / 1024.0F);
            return formatedFileSize + " GB";
        }
        if (fileSize / 1024.0F / 1024.0F > 1.0F) {
            String formatedFileSize = decimalFormat.format(fileSize / 1024.0F
                    / 1024.0F);
            return formatedFileSize + " MB";
        }
        if (fileSize / 1024.0F > 1.0F) {
            String formatedFileSize = decimalFormat.format(fileSize / 1024.0F);
            return formatedFileSize + " KB";
        }

        String formatedFileSize = integerFormat.format(fileSize);
        return formatedFileSize + " bytes";
    }
}
