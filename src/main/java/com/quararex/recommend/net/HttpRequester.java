/*
 * Performs the app's HTTP work over HttpURLConnection: GETs with a URL query, form and multipart
 * POSTs, and resumable file downloads with progress callbacks. Callers set up an instance first
 * with addParam, addHeader, setCharset, setProgressListener and setCancelSignal, then call one
 * request method. Params and headers persist across calls on the same instance. Each request
 * method returns a map whose "errcode" is 1 on success or a numeric error code that
 * getErrorMessage can turn into text, with "content" or "path" carrying the result. Most requests
 * get their connection from openConnection, which uses the system proxy when Wi-Fi is off and a
 * proxy is set, and from openConnectionWithHeaders, which adds the caller's headers on top.
 */
package com.quararex.recommend.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.SystemClock;
import android.util.Log;

import com.quararex.recommend.model.device.NetworkState;
import com.quararex.recommend.util.task.CancelSignal;
import com.quararex.recommend.util.common.DownloadTaskUtils;
import com.quararex.recommend.util.common.StreamUtils;
import com.quararex.recommend.util.common.StringUtils;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;

public final class HttpRequester {

    /**
     * Outcome of the last download loop: 0 for a normal end of stream, 1 when cancelled, 2 on a
     * read, retry or write failure. download turns it into the map's errcode.
     */
    public int status;

    /**
     * Parameters from addParam, null until the first one. download and httpGet append them to the
     * URL, uploadMultipart sends them as form parts, and postBody does not use them.
     */
    protected HashMap params;

    /**
     * Headers from addHeader. They are applied after openConnection's defaults, so a header with
     * the same name replaces the default.
     */
    protected HashMap headers;

    /**
     * Charset used to decode response text. setCharset ignores empty names, so it stays UTF-8
     * unless a real name is set.
     */
    protected String charset;

    /**
     * Held weakly so the requester does not keep the Context alive. uploadMultipart, postBody and
     * httpGet read it at call time and handle a collected Context.
     */
    protected WeakReference contextRef;

    protected ProgressListener progressListener;

    /**
     * External cancel source, checked alongside cancelled before each chunk of the download loop.
     */
    protected CancelSignal cancelSignal;

    /**
     * Set by cancel and never cleared in this class, so after one cancel every later download on
     * this instance stops before its first chunk.
     */
    protected AtomicBoolean cancelled;

    public HttpRequester(Context context) {
        cancelled = new AtomicBoolean(false);
        progressListener = null;
        params = null;
        headers = null;
        charset = "UTF-8";
        cancelSignal = null;
        status = 0;
        contextRef = new WeakReference(context);
    }

    /**
     * Maps an errcode from the result maps to a user-facing message. Codes 103 and 105 share the
     * same text. Codes without a case, such as 100, 109 and 110, get the default message.
     */
    public static String getErrorMessage(int errCode) {
        switch (errCode) {
            case 1:
                return "success";
            case 2:
                return "\u624B\u5DE5\u53D6\u6D88";
            case 101:
                return "\u8BF7\u6C42\u7684URL\u65E0\u6548";
            case 102:
                return "\u8F93\u5165\u53C2\u6570\u65E0\u6548";
            case 103:
                return " \u68C0\u6D4B\u60A8\u7684\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38\uFF0C \u8BF7\u7A0D\u540E\u91CD\u65B0\u8BBF\u95EE";
            case 104:
                return "\u6587\u4EF6\u5199\u5165\u5931\u8D25\uFF0C\u60A8\u7684SD\u5361\u53EF\u80FD\u65E0\u6CD5\u4F7F\u7528";
            case 105:
                return " \u68C0\u6D4B\u60A8\u7684\u7F51\u7EDC\u8FDE\u63A5\u5F02\u5E38\uFF0C \u8BF7\u7A0D\u540E\u91CD\u65B0\u8BBF\u95EE";
            case 106:
                return "\u670D\u52A1\u5668\u8FD4\u56DE\u62A5\u6587\u9519\u8BEF";
            case 107:
                return "\u8BF7\u6C42\u7684\u6587\u4EF6\u4E0D\u5B58\u5728";
            case 108:
                return "\u56FE\u7247\u6253\u5F00\u5931\u8D25\uFF0C\u53EF\u80FD\u56FE\u7247\u8DEF\u5F84\u4E0D\u5B58\u5728\u6216\u8005\u683C\u5F0F\u9519\u8BEF";
            case 200:
                return "\u7CFB\u7EDF\u5185\u90E8\u9519\u8BEF";
            case 202:
                return "\u670D\u52A1\u5668\u8FD4\u56DE\u9519\u8BEF";
            case 203:
                return "SD\u5361\u53EF\u80FD\u6CA1\u6709\u8DB3\u591F\u7684\u7A7A\u95F4";
            case 204:
                return "\u6CA1\u6709\u53EF\u7528\u7684\u7F51\u7EDC";
        }
        return "\u672A\u77E5\u7684\u5F02\u5E38\u9519\u8BEF";
    }

    /**
     * Marks the map as failed with existreason 2 and the given errcode, then passes the code to
     * the listener's onError.
     */
    private void putError(HashMap map, int errCode) {
        map.put("existreason", Integer.valueOf(2));
        map.put("errcode", Integer.valueOf(errCode));
        if (progressListener != null) {
            progressListener.onError(errCode);
        }
    }

    /**
     * Folds a non-200 response code into the coarse errcode used by uploadMultipart and postBody.
     * Each listed redirect, client or server status gives 101 and anything else gives 100, so for
     * example 302 or 504 gives 100.
     */
    private static int mapHttpErrorCode(int httpResponseCode) {
        switch (httpResponseCode) {
            case 300:
            case 301:
                return 101;
            case 400:
                return 101;
            case 401:
                return 101;
            case 402:
                return 101;
            case 403:
                return 101;
            case 404:
                return 101;
            case 405:
                return 101;
            case 406:
                return 101;
            case 407:
                return 101;
            case 408:
                return 101;
            case 409:
                return 101;
            case 410:
                return 101;
            case 500:
                return 101;
            case 501:
                return 101;
            case 502:
                return 101;
            case 503:
                return 101;
            default:
                return 100;
        }
    }

    /**
     * Opens a connection with shared defaults, or returns null for a malformed URL or an open
     * failure. On Wi-Fi it connects directly; otherwise it goes through the system's default HTTP
     * proxy when one is configured, else directly. Nothing is sent yet, so callers can still add
     * headers and set the method.
     */
    public static HttpURLConnection openConnection(String urlString) {
        URL url;
        HttpURLConnection connection;
        try {
            url = new URL(urlString);
            if (NetworkState.isWifiAvailable())
                connection = (HttpURLConnection) url.openConnection();
            else if (Proxy.getDefaultHost() != null) {

                InetSocketAddress addr;
                try {
                    // A proxy address that cannot be built makes the whole call return null
                    // instead of falling back to a direct connection.
                    addr = new InetSocketAddress(Proxy.getDefaultHost(),
                            Proxy.getDefaultPort());
                    connection = (HttpURLConnection) url
                            .openConnection(new java.net.Proxy(
                                    java.net.Proxy.Type.HTTP, addr));
                } catch (Exception e1) {
                    return null;
                }
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }
        } catch (MalformedURLException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
        if (connection == null) {
            return connection;
        }

        connection.setConnectTimeout(30000);
        // 30 seconds
        connection.setReadTimeout(30000);
        connection.setRequestProperty("User-Agent", "sndalib");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Cache-control",
                "no-cache");
        // httpGet and uploadMultipart unwrap a gzip Content-Encoding before decoding the text with
        // charset.
        connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
        connection.setInstanceFollowRedirects(true);

        connection.setDoInput(true);

        return connection;
    }

    private String buildUrl(String urlString) {
        String urlArgs = "";
        if (params != null) {
            boolean firstParam = true;
            for (String key : (Set<String>) params.keySet()) {
                String value = (String) params.get(key);
                // A null value adds no key=value pair, nor its separator.
                if (value != null) {
                    if (firstParam)
                        firstParam = false;
                    else
                        urlArgs = urlArgs + "&";
                    urlArgs = urlArgs + URLEncoder.encode(key) + "=" + URLEncoder.encode(value);
                }
            }

        }
        if (urlArgs != null && !urlArgs.trim().equalsIgnoreCase(""))
            urlString = urlString + "?" + urlArgs;
        return urlString;
    }

    /**
     * Calls openConnection, then sets each added header whose name and value are both non-empty. A
     * null from openConnection is passed straight back.
     */
    private HttpURLConnection openConnectionWithHeaders(String urlString) {
        HttpURLConnection conn = openConnection(urlString);
        if (conn != null && conn != null && headers != null) {
            for (String key : (Set<String>) headers.keySet()) {
                String value = (String) headers.get(key);
                if (!StringUtils.isEmpty(key) && !StringUtils.isEmpty(value))
                    conn.setRequestProperty(key, value);
            }

        }
        return conn;
    }

    /**
     * Downloads into downloadDir/localFileName. When isResume is set, it continues from the
     * current length of the local file, unless the server answers 200 with the whole file. On
     * success it returns errcode 1 and "path". If the server reports the range as unsatisfiable,
     * it returns errcode 110 and "path".
     */
    public final Map download(Context context, String urlString,
                                 String downloadDir, String localFileName, boolean isResume) {
        NetworkInfo nwi;
        FileOutputStream fOutput;
        HashMap map = new HashMap();
        // existreason 2 is set from the start, so every result carries it, success included.
        map.put("existreason", Integer.valueOf(2));
        // An absent or unavailable active network fails early with 204, before any file is opened.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        nwi = cm.getActiveNetworkInfo();
        if (nwi == null || !nwi.isAvailable()) {
            putError(map, 204);
            return map;
        }
        urlString = buildUrl(urlString);
        Log.d("Rmd2.5h", "request url:" + urlString);
        StringBuffer tmpBuffer = new StringBuffer();
        // Opens the local output for this download and reports its path through tmpBuffer. A null
        // stream gives errcode 109.
        fOutput = DownloadTaskUtils.openOutputStream(context, downloadDir, localFileName, isResume,
                tmpBuffer);
        if (fOutput == null) {
            putError(map, 109);
            return map;
        }
        String localPath = tmpBuffer.toString();
        if (progressListener != null)
            progressListener.onStart(urlString);
        InputStream inStream;
        long total_read;
        // bytes still expected from the response body
        long remaining;
        long file_size;
        try {
            if (isResume) {
                // A resumed download starts from the bytes already on disk, and that count also
                // becomes the Range start.
                total_read = DownloadTaskUtils.getFileSize(localPath);
            } else {
                total_read = 0;
            }
            HttpURLConnection connection = openConnectionWithHeaders(urlString);
            if (connection == null) {
                putError(map, 204);
                return map;
            }
            // The Range header has to be set here, before getContentLength below sends the
            // request. A fresh download sends bytes=0-.
            connection.setRequestProperty("Range",
                    (new StringBuilder("bytes=")).append(total_read).append("-")
                            .toString());
            Log.d("Rmd2.5h", this + " Begin to get response code:" + this);
            // This is the length of this response alone; for a 206 it is only the remaining part.
            // A server that omits it gives -1, which fails below with 103.
            remaining = connection.getContentLength();
            int responseCode = connection.getResponseCode();
            Log.d("Rmd2.5h", this + " Response Code:" + responseCode);
            // HttpURLConnection reports -1 when no valid HTTP status line could be read.
            if (responseCode == -1) {
                putError(map, 103);
                return map;
            }
            // requested range starts past the end: the local file is already complete
            if (responseCode == 416) {
                if (progressListener != null)
                    progressListener.onAlreadyDownloaded(total_read, localPath);
                putError(map, 110);
                map.put("path", localPath);
                return map;
            }
            // Other client errors, such as 404, mean the file is unavailable (107). 5xx statuses
            // give 202.
            if (responseCode >= 400 && responseCode < 500) {
                putError(map, 107);
                return map;
            }
            if (responseCode >= 500 && responseCode <= 600) {
                putError(map, 202);
                return map;
            }
            // Worked case: with 4000 bytes on disk the request is bytes=4000-. A 206 with
            // Content-Length 6000 gives file_size 10000, and the download only succeeds if
            // total_read reaches 10000.
            if (responseCode == 206)
                file_size = remaining + total_read;
            else if (responseCode != 200) {
                putError(map, 202);
                return map;
            } else {
                // A 200 sends the whole file, as when the server ignores the Range: start it again.
                fOutput.getChannel().truncate(0);
                total_read = 0;
                file_size = remaining;
            }
            if (remaining == -1L) {
                putError(map, 103);
                return map;
            }
            // The listener gets the total size before the resume offset. Neither callback is made
            // on the error paths above.
            if (progressListener != null)
                progressListener.onTotalSize(file_size);
            inStream = connection.getInputStream();
            if (inStream == null) {
                putError(map, 105);
                return map;
            }
            if (progressListener != null)
                progressListener.onResumeFrom(total_read);
        } catch (IOException e) {
            putError(map, 105);
            return map;
        } finally {
            // Each return above has put an errcode and leaves its file closed here; else the loop's end closes it.
            if (map.containsKey("errcode"))
                try {
                    fOutput.close();
                } catch (IOException e) {
                    ;
                }
        }
        int error = 0;
        // Copies the body in 1 KB chunks and checks for cancel before each chunk.
        byte buffer[] = new byte[1024];
        for (; ; ) {
            // Either the external signal or cancel() stops the loop with status 1, which later
            // becomes errcode 2.
            if ((cancelSignal != null && cancelSignal.isCancelled()) || cancelled.get()) {
                status = 1;
                break;
            }
            int read = 0;
            int retries;
            // retry failed or empty reads while more bytes are expected
            for (retries = 0; retries < 5; retries++) {
                try {
                    read = inStream.read(buffer);
                    // An empty read sleeps 200 ms before the next attempt. Once nothing more is
                    // expected, it counts as the normal end with status 0.
                    if (read <= 0) {
                        if (remaining > 0) {
                            SystemClock.sleep(200);
                            continue;
                        }
                        status = 0;
                        error = 1;
                    } else {
                        remaining -= read;
                    }
                } catch (IOException e1) {
                    // An exception uses up one of the same five attempts, without sleeping.
                    status = 2;
                    error = 105;
                    continue;
                }
                break;
            }

            // Five attempts without a usable read end the download with 105. For example, a server
            // that stalls for about a second while bytes are still due.
            if (retries == 5) {
                status = 2;
                error = 105;
                break;
            }
            // End of stream leaves the loop. With status 0, the byte-count check below decides the
            // result.
            if (read < 0)
                break;
            try {
                // A failed write to the local file is reported as 203.
                fOutput.write(buffer, 0, read);
                total_read += read;
                if (progressListener != null) {
                    progressListener.onProgress(total_read);
                }
            } catch (IOException e) {
                status = 2;
                error = 203;
                break;
            }
        }
        // Both streams are closed on every way out of the loop, including cancel and failure,
        // before the result is built.
        if (inStream != null)
            try {
                inStream.close();
            } catch (IOException ioexception2) {
                ;
            }
        try {
            fOutput.close();
        } catch (IOException e) {
            ;
        }
        // status picks the result: 1 gives errcode 2, 2 gives the error recorded in the loop, and
        // 0 still needs the byte count to match.
        if (status == 1) {
            putError(map, 2);
            return map;
        }
        if (status != 0) {
            putError(map, error);
            return map;
        }
        if (status == 0) {
            // A body that ends short of file_size, for example 9500 of 10000 bytes, is reported as
            // 105.
            if (total_read != file_size && file_size != -1L) {
                putError(map, 105);

                return map;
            }
            if (progressListener != null)
                progressListener.onComplete(localPath);
        }
        map.put("errcode", Integer.valueOf(1));
        map.put("path", localPath);
        return map;
    }

    /**
     * Posts params and an optional stream as multipart/form-data and returns the decoded reply as
     * "content". Only the ConnectivityManager is checked, not whether a network is active. Params
     * go into the body rather than the URL, and headers come from openConnectionWithHeaders.
     */
    public final Map uploadMultipart(String urlString,
                                     InputStream inStream) {
        ConnectivityManager cm;
        HttpURLConnection conn;
        HashMap map = new HashMap();
        // A collected Context or a null ConnectivityManager is reported as errcode 204.
        Context context = (Context) contextRef.get();
        cm = context == null ? null : (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            map.put("errcode", Integer.valueOf(204));
            map.put("existreason", Integer.valueOf(2));
            return map;
        }

        try {
            conn = openConnectionWithHeaders(urlString);
            if (conn == null) {
                putError(map, 204);

                return map;
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // A random boundary per request keeps it from matching text inside the parts.
            String boundary = "--BOUNDARY_" + UUID.randomUUID().toString();
            StringBuilder registerParams = new StringBuilder();
            conn.setRequestProperty("Content-Type",
                    (new StringBuilder("multipart/form-data;boundary="))
                            .append(boundary).toString());
            DataOutputStream ds = new DataOutputStream(
                    conn.getOutputStream());
            // With no params, this opening boundary leads straight into the stream part.
            if (params == null)
                ds.writeBytes((new StringBuilder("--")).append(boundary)
                        .append("\r\n").toString());
            if (params != null) {
                Iterator iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    java.util.Map.Entry entry = (java.util.Map.Entry) iterator
                            .next();
                    // Each param becomes one part: a boundary line, a Content-Disposition with its
                    // name, a blank line, the value, and CRLF. For {id=7} this writes the
                    // boundary, then name="id", a blank line and 7.
                    registerParams.append("--");
                    registerParams.append(boundary).append("\r\n");
                    registerParams.append((new StringBuilder(
                            "Content-Disposition: form-data; name=\""))
                            .append((String) entry.getKey()).append("\"\r\n\r\n")
                            .toString());
                    registerParams.append((String) entry.getValue());
                    registerParams.append("\r\n");
                }
                // Param text is encoded with the platform default charset, not with the charset
                // field.
                ds.write(registerParams.toString().getBytes());
                // Without a stream to follow, this is the closing boundary.
                ds.writeBytes((new StringBuilder("--")).append(boundary)
                        .append(inStream != null ? "\r\n" : "--\r\n").toString());
            }
            if (inStream != null) {
                // The stream is sent as a single part with fixed field and file names and no
                // Content-Type, copied in 2 KB chunks. The caller's stream is closed once copied.
                ds.writeBytes("Content-Disposition:form-data;name=\"name\";filename=\"name\"\r\n");
                ds.writeBytes("\r\n");
                byte b[] = new byte[2048];
                int length;
                while ((length = inStream.read(b)) != -1) {
                    ds.write(b, 0, length);
                }
                inStream.close();
                ds.writeBytes("\r\n");
                ds.writeBytes((new StringBuilder("--")).append(boundary)
                        .append("--\r\n").toString());
            }
            ds.flush();
            ds.close();
            // getInputStream completes the exchange. HttpURLConnection throws here for error
            // statuses, so they reach the catch as 105, and mapHttpErrorCode only sees other
            // non-200 codes.
            InputStream is = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            conn.getResponseMessage();
            if (responseCode != 200) {
                map.put("errcode", Integer.valueOf(mapHttpErrorCode(responseCode)));
                map.put("content", (new StringBuilder("服务器返回失败，错误码为:")).append(responseCode).toString());
                is.close();
                return map;
            }
            // Only a gzip Content-Encoding is unwrapped before the text is decoded with charset.
            String contentEncoding = conn.getHeaderField("Content-Encoding");
            String return_content;
            if (contentEncoding != null
                    && contentEncoding.equalsIgnoreCase("gzip")) {
                GZIPInputStream gin = new GZIPInputStream(is);
                return_content = StreamUtils.readString(gin, charset);
                gin.close();
            } else {
                return_content = StreamUtils.readString(is, charset);
            }
            is.close();
            map.put("errcode", Integer.valueOf(1));
            map.put("content", return_content);
        } catch (IOException e) {
            map.put("errcode", Integer.valueOf(105));
            map.put("existreason", Integer.valueOf(2));
        }
        return map;
    }

    /**
     * Only the download loop checks this flag; the other request methods run to completion.
     */
    public final void cancel() {
        cancelled.set(true);
    }

    public final void setProgressListener(
            ProgressListener _progressListener) {
        progressListener = _progressListener;
    }

    public final void setCancelSignal(
            CancelSignal _cancelSignal) {
        cancelSignal = _cancelSignal;
    }

    public final void setCharset(String _charset) {
        if (StringUtils.isEmpty(_charset))
        {
            return ;
        }
        else
        {
            charset = _charset;
            return ;
        }
    }

    /**
     * A repeated key replaces the earlier value. A null value is kept in the map, but buildUrl
     * leaves it out of the query.
     */
    public final void addParam(String key, String value) {
        if (params == null)
            params = new HashMap();
        params.put(key, value);
    }

    /**
     * A repeated name replaces the earlier value. Entries with an empty name or value are skipped
     * when the connection is opened.
     */
    public final void addHeader(String key, String value) {
        if (headers == null)
            headers = new HashMap();
        headers.put(key, value);
    }

    /**
     * Sends body as a form-urlencoded POST and returns the reply as "content". Unlike the other
     * methods, it opens its own connection: no proxy choice, none of openConnection's defaults or
     * the added headers, no params, a 5 s connect timeout and the default read timeout.
     */
    public final HashMap postBody(String url, String body) {
        ConnectivityManager cm;
        HttpURLConnection conn;
        HashMap map = new HashMap();
        Context context = (Context) contextRef.get();
        cm = context == null ? null : (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            map.put("errcode", Integer.valueOf(204));
            map.put("existreason", Integer.valueOf(2));

            return map;
        }
        // The body is encoded with the platform default charset, and Content-Length is that byte
        // count; for example, "a=1&b=2" gives 7.
        byte bytearrayentity[] = body.getBytes();
        try {
            URL urlObj = (new URL(url));
            conn = (HttpURLConnection) urlObj.openConnection();
            if (conn == null) {
                putError(map, 204);

                return map;
            }
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestProperty("Content-Length",
                    String.valueOf(bytearrayentity.length));
            OutputStream op = conn.getOutputStream();
            op.write(bytearrayentity);
            op.flush();
            op.close();
            // As in uploadMultipart, error statuses throw from getInputStream and come back as
            // 105.
            InputStream is = conn.getInputStream();
            int responseCode = conn.getResponseCode();
            conn.getResponseMessage();
            if (responseCode != 200) {
                map.put("errcode", Integer.valueOf(mapHttpErrorCode(responseCode)));
                map.put("content", (new StringBuilder("服务器返回失败，错误码为:")).append(responseCode).toString());
                is.close();
                return map;
            }
            String contentEncoding = conn.getHeaderField("Content-Encoding");
            String return_content;
            if (contentEncoding != null
                    && contentEncoding.equalsIgnoreCase("gzip")) {
                GZIPInputStream gin = new GZIPInputStream(is);
                return_content = StreamUtils.readString(gin, charset);
                gin.close();
            } else {
                return_content = StreamUtils.readString(is, charset);
            }
            is.close();
            map.put("errcode", Integer.valueOf(1));
            map.put("content", return_content);
        } catch (IOException e) {
            map.put("errcode", Integer.valueOf(105));

            map.put("existreason", Integer.valueOf(2));
        }
        return map;
    }

    /**
     * Sends a GET with params as the query and returns the decoded body as "content". The response
     * code is not checked: any body that opens is read as a success.
     */
    public final Map httpGet(String url) {
        url = buildUrl(url);
        Log.d("Rmd2.5h", "request url:" + url);
        HashMap map;
        NetworkInfo nwi = null;
        map = new HashMap();

        // If the Context has been collected, the network check and the existreason entry are
        // skipped and the request still goes ahead.
        if (contextRef != null && contextRef.get() != null) {
            map.put("existreason", Integer.valueOf(2));
            ConnectivityManager cm = (ConnectivityManager) ((Context) contextRef.get())
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            nwi = cm.getActiveNetworkInfo();
            if (nwi == null || !nwi.isAvailable()) {
                putError(map, 204);
                return map;
            }
        }
        try {
            HttpURLConnection conn = openConnectionWithHeaders(url);
            if (conn == null) {
                putError(map, 204);
                return map;
            }
            conn.setRequestMethod("GET");
            InputStream is = conn.getInputStream();
            String return_content;
            String contentEncoding = conn.getHeaderField("Content-Encoding");
            if (contentEncoding != null
                    && contentEncoding.equalsIgnoreCase("gzip")) {
                GZIPInputStream gzis = new GZIPInputStream(is);
                return_content = StreamUtils.readString(gzis, charset);
                gzis.close();
            } else {
                return_content = StreamUtils.readString(is, charset);
            }
            is.close();
            map.put("errcode", Integer.valueOf(1));
            map.put("content", return_content);

        } catch (IOException e) {
            map.put("errcode", Integer.valueOf(105));
            map.put("existreason", Integer.valueOf(2));
        }
        return map;
    }

}
