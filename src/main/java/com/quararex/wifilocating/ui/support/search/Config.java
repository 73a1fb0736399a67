/*
 * Holds mutable static defaults for the desktop search widget; HotWordParser and SearchWidget fall
 * back to the search URL prefix and the tag default when server or stored values are missing.
 */
package com.quararex.wifilocating.ui.support.search;

/**
 * 桌面搜索以及其他热点词信息通过接口获得，以下是默认值
 */
public final class Config {

    public static boolean enabled = true;
    
    // 默认搜索地址前缀
    public static String searchUrlPrefix = "http://search.example/search.aspx?src=wk001&k";
    
    public static String baiduHomeUrl = "http://m.baidu.com/";

    public static String appPackage = "com.quararex.wifilocating" ;

    /**
     * parseTagAndUrl returns this as the tag when a reply has none.
     */
    public static String buildDate = "2012-7-1 13:58:32";
    
    public static String searchBoxPackage = "com.android.quicksearchbox";
    
    public static String searchActivityClass = "com.android.quicksearchbox.SearchActivity";
}
