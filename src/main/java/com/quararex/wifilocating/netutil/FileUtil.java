/*
 * Reads a whole stream into a list of text lines decoded with the given charset.
 */
package com.quararex.wifilocating.netutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class FileUtil {
    public static List<String> readLines(InputStream in, String charset) throws IOException {
        List<String> lines = new ArrayList<String>();
        // The reader wraps in, so closing it in finally also closes the caller's stream, even when
        // a read throws.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        try {
            String line;
            // readLine drops \n, \r or \r\n endings. An empty stream gives an empty list.
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
