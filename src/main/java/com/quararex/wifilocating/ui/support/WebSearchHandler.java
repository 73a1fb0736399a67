/*
 * Handler that receives a hot-word response string in msg.obj and first records the request time.
 * If any hot words parse, it refills WebSearchProvider's forty keyword slots, sets its static
 * search tag and URL, saves them through SearchKeywordStore, and reloads the search widget's hot
 * words. All of this state lives in WebSearchProvider's static fields, so any code that reads them
 * sees the latest response.
 */
package com.quararex.wifilocating.ui.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quararex.wifilocating.ui.support.search.HotWordParser;
import com.quararex.wifilocating.ui.support.search.SearchKeywordStore;
import com.quararex.wifilocating.ui.support.search.SearchWidget;

final class WebSearchHandler extends Handler {
    final WebSearchProvider provider;

    WebSearchHandler(WebSearchProvider provider) {
        super();
        this.provider = provider;
    }

    @Override
    public final void handleMessage(Message msg) {
        // remember when keywords were last requested
        try {
            SharedPreferences preferences = this.provider.appContext.getSharedPreferences(
                    "appWidgetSharedPreferences", Activity.MODE_PRIVATE);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                // Seconds since the epoch, the value WebSearchProvider.shouldRequestKeywords
                // compares against its 7200-second gap; it is written even when the response
                // yields no words.
                editor.putInt("appWidgetRequestKeyword", (int) (System.currentTimeMillis() / 1000));
                editor.commit();
            }
        } catch (Exception e) {
        }
        
        String responseString = (String)msg.obj;
        String[] hotWords = HotWordParser.parseHotWords(responseString);
        // A fresh array replaces the shared one before the check, so a response with no words
        // still clears every slot; slots whose word is empty stay null.
        WebSearchProvider.keywordSlots = new String[40];
        if (hotWords != null && hotWords.length > 0) {
            for (int i = 0; i < hotWords.length; i++) {
                if (!TextUtils.isEmpty(hotWords[i])) {
                    WebSearchProvider.keywordSlots[i] = hotWords[i];
                }
            }
            // Only the first two entries are read: the tag, then the search URL.
            String[] parts = HotWordParser.parseTagAndUrl(responseString);
            WebSearchProvider.searchTag = parts[0];
            WebSearchProvider.searchUrl = parts[1];

            if (WebSearchProvider.keywordSlots != null && WebSearchProvider.keywordSlots.length > 0) {
                SearchKeywordStore.saveKeywords(this.provider.appContext, WebSearchProvider.keywordSlots,
                        WebSearchProvider.searchUrl, false, 1);
            }
            
            // Runs only when at least one hot word was parsed.
            SearchWidget.loadHotWords(this.provider.appContext);
        }
    }
}
