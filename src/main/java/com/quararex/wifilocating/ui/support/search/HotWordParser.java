/*
 * Turns the hot-word service's JSON replies into arrays and estimates how wide a word renders in
 * the widget. Both parsers read the reply's Info object and keep their defaults when the string is
 * empty, isn't JSON or lacks a field; errors are only printed. parseHotWords always yields 40
 * slots with nulls past the last word, and parseTagAndUrl yields a tag and URL pair seeded from
 * Config. measureTextLength supplies the width units SearchWidget uses to fit words into its rows.
 */
package com.quararex.wifilocating.ui.support.search;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public final class HotWordParser {
    /**
     * Copies Info.lstWord in order into the first slots: a 50-word list keeps only its first 40,
     * and a 3-word list leaves slots 3 to 39 null. A JSON error partway keeps the words copied so
     * far.
     */
    public static String[] parseHotWords(String result) {
        String[] keywords = new String[40];
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (jsonObject != null) {
                try {
                    JSONObject subA = jsonObject.getJSONObject("Info");
                    JSONArray array = subA.getJSONArray("lstWord");
                    int lent = array.length();
                    if (40 < lent) {
                        lent = 40;
                    }
                    for (int i = 0; i < lent; i++) {
                        String word = array.getString(i);
                        keywords[i] = word;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return keywords;
    }

    public static String[] parseTagAndUrl(String result) {
        String[] tagAndUrl = new String[2];
        tagAndUrl[0] = Config.buildDate;
        tagAndUrl[1] = Config.searchUrlPrefix;
        
        if (!TextUtils.isEmpty(result)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            }
            catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (jsonObject != null) {
                try {
                    JSONObject subA = jsonObject.getJSONObject("Info");
                    tagAndUrl[0] = subA.getString("Tag");
                    String searchUrl = subA.getString("SearchUrl");
                    if (isWebUrl(searchUrl)) {
                        tagAndUrl[1] = searchUrl;
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return tagAndUrl;
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
    
    public static int measureTextLength( String word) {
        int len = 0;
        if(!TextUtils.isEmpty(word)) {
            int size = word.length();
            int num = 0;
            int narrow = 0;
            
            char[] cs = word.toCharArray();
            // 估算显示宽度：每个字符计1，宽字符再加1，窄字符每满3个再加1
            for (int i = 0; i < cs.length; i++) {
                // More than 8 binary digits means a char value of 256 or higher, which counts as
                // wide.
                if( 8 < Integer.toBinaryString(cs[i]).length()) {
                    // 宽字符，如汉字
                    num++;
                } else if (cs[i] <= 'z' && cs[i] >= 'a' || cs[i] <= 'Z' && cs[i] >= 'A' ) {
                    // a~z A~Z
                    narrow++;
                } else if (cs[i] >=' ' && cs[i] <= '~'){
                    // 其他可见ASCII字符
                    narrow++;
                }
            }
            
            if( size == num ) {
                // 全是宽字符
                len = size + num;
            } else if ( num < size) {
                // narrow/3 is integer division, so Math.round only gets a whole number: "ab中"
                // gives 3 + 1 + 0 = 4 and "abcdef" gives 6 + 0 + 2 = 8, while all-wide "中文" takes
                // the branch above and gives 4.
                len = size + num + Math.round( narrow/3) ;
            } else {
                len = size;
            }
        }
        return len;
    }

}
