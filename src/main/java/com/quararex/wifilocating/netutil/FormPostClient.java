/*
 * Sends one form-urlencoded POST to a fixed URL and returns the reply as a String. request first
 * builds the body from the map, then opens a connection with 10 s connect and 20 s read timeouts.
 * It writes the body, rejects any status but 200, and reads the whole reply as UTF-8. The
 * connection is closed on both success and failure.
 */
package com.quararex.wifilocating.netutil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/** A form-urlencoded UTF-8 POST to one URL that returns the response body. */
public final class FormPostClient {
    private final String url;

    public FormPostClient(String url) {
        this.url = url;
    }

    /** The body of the answer; throws on an I/O error or a status other than 200. */
    public String request(Map params) throws Exception {
        StringBuilder form = new StringBuilder();
        // A null map sends an empty body.
        if (params != null) {
            for (Iterator it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                // Pairs are joined in the map's iteration order, e.g. {a=1, b="x y"} gives
                // "a=1&b=x+y".
                if (form.length() > 0) {
                    form.append('&');
                }
                // A null value is sent as an empty value, so {k=null} gives "k=".
                form.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : String.valueOf(e.getValue()), "UTF-8"));
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // setDoOutput must be set before getOutputStream for the body to be sent.
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            // Closing the stream ends the body before getResponseCode waits for the reply.
            out.close();
            int code = conn.getResponseCode();
            // Any non-200 code, redirects included, throws, and its body is never read.
            if (code != 200) {
                throw new Exception("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream; with a 4096-byte buffer it never returns
            // 0, so the loop ends only at the end.
            while ((n = in.read(buf)) > 0) {
                body.write(buf, 0, n);
            }
            in.close();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs after the return value is built and also when an exception is thrown.
            conn.disconnect();
        }
    }
}
