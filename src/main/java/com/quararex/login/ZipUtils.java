/*
 * Gzips a string and returns the compressed bytes as an ISO-8859-1 string; null and empty input
 * come back unchanged, and a failure is logged and yields null.
 */
package com.quararex.login;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public final class ZipUtils {

    public static String compress(String text) {
        String result;
        if(text != null) {
            if(text.length() == 0) {
                result = text;
            } else {
                try {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
                    // getBytes uses the platform default charset, which a reader must also use
                    // when decoding after decompression.
                    gzipStream.write(text.getBytes());
                    // Closing finishes the gzip stream and writes its trailer before the bytes are
                    // read out.
                    gzipStream.close();
                    // the compressed bytes are carried one char per byte
                    result = byteStream.toString("ISO-8859-1");
                } catch(Exception e) {
                    Logger.infoWithError("ZipUtils", "IOException,Failed to compress1 message.", e);
                    result = null;
                }
            }
        } else {
            result = text;
        }
        return result;
    }
}
