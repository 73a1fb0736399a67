/*
 * Sends a server request after checking for a network, and reports a network type as one of two
 * codes. sendRequest appends the app ID, area ID, client version and OS to the query and sends it
 * through FormRequest. When there is no network or the reply is null, it returns a ServerResponse
 * holding an error code instead.
 */
package com.quararex.login;

import android.content.Context;

import com.quararex.wifilocating.netutil.StringUtils;

/**
 * HTTP请求工具类
 *
 */
public final class HttpRequestHelper{
    /**
     * 获取网络类型代码(是否为WIFI)
     * @param context
     * @return
     */
    public static int getNetworkType(Context context){
        // The match is exact and case-sensitive. Any other name, null included, gives -10801306.
        return "WIFI".equals(NetworkUtils.getNetworkTypeName(context)) ? -10801308 : -10801306;
    }

    /**
     * 通用服务器调用接口
     * @param context
     * @param host
     * @param path
     * @param queryString
     * @param charset
     * @return
     */
    public static ServerResponse sendRequest(Context context, String host, String path, String queryString, String charset){
        ServerResponse ret = null;
        // 先检查网络是否可用
        if (StringUtils.isEmpty(NetworkUtils.getNetworkTypeName(context))){
            // With no network name, no request is made. Airplane mode picks -10801309 over
            // -10801303.
            ret = new ServerResponse(NetworkUtils.isAirplaneModeOn(context) ? -10801309 : -10801303);
        } else{
            // 添加应用、区域等信息
            queryString += "&appid=" + AppConfig.loadAppId(context) +
                           "&areaid=" + AppConfig.getAreaId() +
                           "&clientversion=" + "2.4.0" +
                           "&endpointos=" + "android";
            
            // The query now carries the appended fields, so "a=1" is sent as
            // "a=1&appid=…&areaid=1&clientversion=2.4.0&endpointos=android".
            ret = new FormRequest(host, charset).send(context, path, queryString);
            if (null == ret){
                ret = new ServerResponse(-10801307, "resp null");
            } else{
                // A non-null reply is written to the log only when Logger.showLog is on.
                Logger.info("HttpClientUtil", "HOST[" + host + "]PATH[" + path + "]REQ[" + queryString + "] return[" + ret + "]");
            }
        }
        return ret;
    }
}
