package com.quararex.wifilocating.netutil;

import com.quararex.stats.Md5Util;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/** The request signature: the MD5 hex of the signed text. */
public final class SignUtil {
    public static String signString(String text) {
        return Md5Util.md5(text == null ? "" : text);
    }

    /** Signs the values in the order of their sorted keys, so the map's own order does not matter. */
    public static String signParams(Map params) {
        StringBuilder text = new StringBuilder();
        for (Iterator it = new TreeMap(params).values().iterator(); it.hasNext();) {
            Object value = it.next();
            text.append(value == null ? "" : value);
        }
        return signString(text.toString());
    }
}
