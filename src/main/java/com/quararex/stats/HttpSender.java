/*
 * Posts name/value pairs as a UTF-8 form with Apache HttpClient and returns the body only when the
 * server answers 200 with exactly {"rsp":1}. Each call builds its own client with 5-second connect
 * and read timeouts and shuts its connection manager down in finally. No connection is reused
 * between calls.
 */
package com.quararex.stats;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 该类完成HTTP请求工作
 */
public final class HttpSender {

    String logTag = "HttpManager===";

    LoginCallback helper = null;

    public HttpSender() {

        helper = new LoginCallback();
    }
    
    /**
     * Returns the response body only when it is exactly {"rsp":1}, otherwise null.
     */
    public final String postForm(String url, List paramList) {
        String result = null;

        DefaultHttpClient httpClient = null;
        try {
            // 创建HttpPost
            HttpPost httpRequest = new HttpPost(url);
            // 添加POST参数
            httpRequest.setEntity(new UrlEncodedFormEntity(paramList , HTTP.UTF_8));
            // Use a timeout of 5 seconds
            HttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            HttpConnectionParams.setSoTimeout(httpParams, 5000);
            HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
            httpClient = new DefaultHttpClient(httpParams);
            
            // 发送请求，获取HttpResponse（状态码和返回结果)
            Log.i(logTag, "Begin execute...");

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            // Any other status aborts the request and leaves result null.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // 从HttpEntity(存放返回内容)中获取信息
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                Log.i(logTag, "Response:" + strResult);

                // A 200 whose body differs in any character, such as {"rsp":0} or added
                // whitespace, still yields null, which send reads as failure.
                result = strResult.compareTo("{\"rsp\":1}") == 0 ? strResult : null;

            } else {
                Log.i(logTag, "statusCode != HttpStatus.SC_O");
                // 在出错情况下终止请求
                httpRequest.abort();
            }

        } catch (IOException e) {
            // Network errors and timeouts are printed and also give null.
            e.printStackTrace();

        } finally {
            httpClient.getConnectionManager().shutdown();
        }

        return result;
    }
}
