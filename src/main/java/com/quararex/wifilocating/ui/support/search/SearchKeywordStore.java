/*
 * Stores up to 40 search keywords, a URL and a page count in the "SP" preferences file, and picks
 * a random stored keyword that avoids repeating the previous pick. loadKeywords packs the stored
 * values into one 42-slot array that randomKeyword reads. saveKeywords resets the shared
 * lastIndex, so picks start fresh after new data.
 */
package com.quararex.wifilocating.ui.support.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Random;

/**
 * <p>Title: 存储搜索关键字</p>
 */
public final class SearchKeywordStore {
    /**
     * Index of the previous random pick, shared by all callers in the process; -1 means no pick
     * yet.
     */
    private static int lastIndex = -1;

    public static void saveKeywords(Context context, String[] keywords, String url, boolean isFirst, int pages) {
        if (keywords == null || keywords.length <= 0) {
            return;
        }
        SharedPreferences preference = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        boolean need2Get = true;
        // When isFirst is true, the save happens only if no earlier save has written the isFirst
        // marker.
        if (isFirst && !TextUtils.isEmpty(preference.getString("isFirst",""))){
            need2Get = false;
        }
        if (need2Get){
            SharedPreferences.Editor editor = preference.edit();
            // Reads exactly indexes 0 to 39, so the array must hold at least 40 entries; null or
            // empty entries are stored as empty strings.
            for (int i = 0; i < 40; i++) {
                if (!TextUtils.isEmpty(keywords[i])) {
                    editor.putString("keyWord" + i, keywords[i]);
                } else {
                    editor.putString("keyWord" + i, "");
                }
            }
            //对url进行存储
            editor.putString("url", url);
            editor.putString("isFirst", "no");
            editor.putInt("pages", pages);
            editor.commit();
            lastIndex = -1;
        }
    }

    public static String[] loadKeywords(Context context) {
        // Slots 0 to 39 hold keywords, slot 40 the page count as text (default 1), and slot 41 the
        // url (default Config.searchUrlPrefix).
        String[] keywords = new String[42];
        SharedPreferences preference = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
        for (int i = 0; i < 40; i++) {
            keywords[i] = preference.getString("keyWord" + i, "");
        }
        keywords[40] = Integer.valueOf(preference.getInt("pages", 1)).toString();
        keywords[41] = preference.getString("url", Config.searchUrlPrefix);
        return keywords;
    }

    public static String randomKeyword(Context context) {
        String[] keywords = loadKeywords(context);
        // Leaves out the page-count and url slots, which leaves 40 keyword indexes.
        int len = keywords.length - 2;
        if (len > 0) {
            int index = -2;
            Random random = new Random();
            // 最多尝试100次，避免与上一次选中的关键字重复
            for (int i = 0; i < 100; i++) {
                // Example: lastIndex 5, first draw 5, second draw 12, so keywords[12] is returned;
                // after 100 equal draws the repeat is kept, and an empty slot returns "".
                index = random.nextInt(len);
                if (index != lastIndex) {
                    break;
                }
            }
            lastIndex = index < 0 ? 0 : index;
            return keywords[lastIndex];
        }
        return "";
    }
}
