/*
 * Fetches a URL with one blocking HTTP GET and returns the body decoded with the given charset, or
 * null if anything fails. Each call builds its own DefaultHttpClient with 10-second connect and
 * read timeouts and an 8 KB socket buffer, and shuts its connection manager down in finally.
 * SearchWidget.fetchHotWords uses it for the hot-word request.
 */
package com.quararex.wifilocating.ui.support.search;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public final class HttpUtil {

    /**
     * The loop makes a single pass, so continue and break only end it. A non-200 status, an
     * exception or an OutOfMemoryError leaves content null; errors are only printed, and the
     * finally block then sleeps 100 ms before the method returns.
     */
    public static String fetchString(String url, String encode) {
        HttpGet hg = null;
        org.apache.http.client.HttpClient client = null;
        String content = null;
        for (int i = 0; i < 1; i++) {
            try {
                hg = new HttpGet(url);
                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                HttpConnectionParams.setSocketBufferSize(params, 8192);
                client = new DefaultHttpClient(params);
                HttpResponse response = client.execute(hg);
                if (response.getStatusLine().getStatusCode() != org.apache.http.HttpStatus.SC_OK) {
                    // The body of a non-200 reply is never read; abort drops the request instead.
                    hg.abort();
                    continue;
                }
                HttpEntity entity = response.getEntity();
                content = EntityUtils.toString(entity, encode);
            }
            catch (OutOfMemoryError er) {
                er.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (client != null) {
                    client.getConnectionManager().shutdown();
                    client = null;
                }
                if (content != null) {
                    break;
                }
                else {
                    try {
                        Thread.sleep(100);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return content;
    }
}
