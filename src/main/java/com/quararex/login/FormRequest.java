/*
 * Sends one form POST over plain HTTP to the host plus the path, and reads the whole answer as
 * text in the configured charset. Status codes below 400 read the normal stream and the others
 * read the error stream. A missing stream gives an empty body. An IOException is logged and gives
 * null, and the connection is disconnected on every path.
 */
package com.quararex.login;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a form to a path on the SDK's host, in the given charset.
 */
final class FormRequest {
    private final String host;
    private final String charset;

    FormRequest(String host, String charset) {
        this.host = host;
        this.charset = charset;
    }

    /** The status and body of the answer, or null when the server gives none. */
    ServerResponse send(Context context, String path, String params) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://" + host + path).openConnection();
            // Ten-second connect and read limits, so a stalled server ends in an IOException and a
            // null result.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The charset in the header matches the one used to encode params, so the server
            // decodes the bytes the same way.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
            OutputStream out = conn.getOutputStream();
            out.write(params.getBytes(charset));
            out.close();
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                // Reading stops when read returns -1 at the end of the stream. The 4096-byte
                // buffer only limits the size of each chunk, not the size of the body.
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            // Error statuses still give a response rather than null; for example, a 500 returns
            // its code with the error page as the body.
            return new ServerResponse(code, body.toString(charset));
        } catch (IOException e) {
            Logger.errorWithThrowable("FormRequest", "request failed: " + host + path, e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
