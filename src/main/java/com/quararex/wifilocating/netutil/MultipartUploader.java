/*
 * Sends one multipart/form-data POST and reports whether the server answered HTTP 200. Each map
 * entry becomes a text part and each FileUploadPart becomes a file part streamed from disk,
 * followed by the closing boundary. All of it goes through one DataOutputStream on the request
 * body, so the order is fixed: headers are set before getOutputStream, and the body is closed
 * before the response code is read.
 */
package com.quararex.wifilocating.netutil;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

/** A multipart/form-data POST of form fields and files. */
public final class MultipartUploader {
    /**
     * The Content-Type header and every part delimiter use this same value.
     */
    private static final String BOUNDARY = "----WifiUploadBoundary7d4a6d158c9";

    /** True when the server answers HTTP 200. */
    public static boolean upload(String url, Map params, FileUploadPart[] parts) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setRequestMethod("POST");
        // Must be set before getOutputStream below, because request properties can no longer
        // change once the body is open.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        try {
            if (params != null) {
                for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                    Map.Entry e = (Map.Entry) it.next();
                    // A null value is sent as an empty field rather than the text null; each part
                    // is encoded as UTF-8.
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + (e.getValue() == null ? "" : e.getValue()) + "\r\n").getBytes("UTF-8"));
                }
            }
            if (parts != null) {
                for (FileUploadPart part : parts) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + part.fieldName
                            + "\"; filename=\"" + part.fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // Copies the file in 4096-byte chunks; read returns -1 at end of file, which
                    // ends the loop.
                    InputStream in = new FileInputStream(part.file);
                    try {
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    // The CRLF ends the file's bytes before the next boundary line.
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The trailing -- marks this as the final boundary that closes the multipart body.
            out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
        // Reading the code sends the request and waits for the reply, within the 10 s connect and
        // 30 s read timeouts; a timeout or I/O failure throws to the caller instead of returning
        // false.
        int code = conn.getResponseCode();
        conn.disconnect();
        return code == 200;
    }
}
