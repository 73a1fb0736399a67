/*
 * Background thread that posts to requestUrl through ApiClient and expects JSON with RetCode 1 and
 * an Info object holding SearchUrl and lstWord. The non-empty words are joined with commas, and a
 * failed attempt is retried once after a pause. On success the joined words and URL are committed
 * to the named SharedPreferences under "key" and "url", which KeywordsHelper.loadKeywordPrefs
 * reads back. The callback then runs on this worker thread. KeywordsHelper.fetchKeywordsIfOnline
 * starts the thread only when the connected access point reports unredirected Internet access.
 */
package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.StringUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class KeywordsFetchThread extends Thread {
    final String     requestUrl;
    final Context    context;
    final String     prefsName;
    /**
     * Invoked on this worker thread after the prefs commit; may be null.
     */
    final OnFetchCallback callback;

    KeywordsFetchThread(String requestUrl, Context context, String prefsName, OnFetchCallback callback) {
        super();
        this.requestUrl = requestUrl;
        this.context = context;
        this.prefsName = prefsName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // These keep the values parsed by the last attempt and are read only after an attempt that
        // set both and succeeded.
        String key = null;
        String url = null;
        // Counts attempts; the loop ends after the second, so at most two requests are made.
        int loopCount = 0;
        boolean result;
        do {
            loopCount++;
            try {
                // A null response counts as a failed attempt below.
                JSONObject keywordRoot = ApiClient.postRequest(requestUrl, (Map) null);
                result = true;
                if (keywordRoot != null) {
                    try {
                        // A missing RetCode throws JSONException, which fails the attempt the same
                        // way as any code other than 1.
                        int retKey = keywordRoot.getInt("RetCode");
                        if (retKey != 1) {
                            result = false;
                        }
                    } catch (JSONException e) {
                        result = false;
                    }

                    if (result) {
                        // getJSONObject throws if Info is absent, and the outer catch turns that
                        // into a failed attempt.
                        JSONObject info = keywordRoot.getJSONObject("Info");
                        if (info.has("SearchUrl") && info.has("lstWord")) {
                            url = info.getString("SearchUrl");

                            JSONArray keywordArray = info.getJSONArray("lstWord");
                            StringBuilder builder = new StringBuilder();
                            // k is the number of kept words minus one, so a comma goes before
                            // every kept word except the first: for the words a, an empty entry
                            // and b, the result is a,b.
                            int k = -1;
                            for (int i = 0, len = keywordArray.length(); i < len; i++) {
                                String w = keywordArray.getString(i);
                                if (!StringUtils.isEmpty(w)) {
                                    k++;
                                    if (k > 0) {
                                        builder.append(",");
                                    }
                                    builder.append(w);
                                }
                            }
                            key = builder.toString();

                            // An empty word list or a blank URL still fails the attempt, so a
                            // partial pair is never saved.
                            if (StringUtils.isEmpty(url) || StringUtils.isEmpty(key)) {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                } else {
                    result = false;
                }
            } catch (JSONException e) {
                result = false;
            }

            // Sleeps after every failed attempt, including the last one, so two failures delay the
            // return by about four seconds.
            if (!result) {
                try {
                    // An interrupt only cuts the pause short; the retry still happens if attempts
                    // remain.
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                }
            }
        } while (!result && loopCount < 2);

        // nothing is saved when every attempt failed
        if (!result) {
            return;
        }

        // Any exception here, including one thrown by the callback, is swallowed.
        try {
            // Both values go through one editor and a synchronous commit, so readers see the pair
            // together.
            SharedPreferences sharedDataPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (sharedDataPrefs != null) {
                SharedPreferences.Editor sharedDataEditor = sharedDataPrefs.edit();
                sharedDataEditor.putString("key", key);
                sharedDataEditor.putString("url", url);
                sharedDataEditor.commit();
                // The callback runs only after the commit returns and only when the preferences
                // were obtained.
                if (callback != null) {
                    callback.onFetched();
                }
            }
        } catch (Exception e) {
        }
    }
}
