package com.quararex.wifilocating.ui.support;

import android.content.Context;
import android.content.SharedPreferences;

import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.HashMap;

/**
 * Helper to get keywords
 * 
 */
public final class KeywordsHelper {

    /**
     * only try to start the Thread when internet is connected
     * 
     * @param requestUrl
     * @param filename
     *            The file used to save the keywords & url
     * @param callback
     *            when keywords fetched.the callback is in background thread.
     */
    public static void fetchKeywordsIfOnline(final Context context, final String requestUrl, final String filename,
            final OnFetchCallback callback) {
        // Counts as online only when an access point is known and its check reports internet
        // access without a redirect. Otherwise neither the fetch nor the callback happens.
        AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
        boolean isOnline = false;
        if (ap != null) {
            final InternetCheckResult icr = ap.getConnectionStatus();
            isOnline = icr != null && icr.isInternetAccessible() && !icr.isRedirected();
        }
        if (isOnline) {
            new KeywordsFetchThread(requestUrl, context, filename, callback).start();
        }
    }

    /**
     * The map holds "key" and "url", each an empty string when nothing is stored. If reading fails
     * partway, entries may be missing.
     */
    public static HashMap loadKeywordPrefs(final Context context, String sharedDataKey) {
        SharedPreferences sharedDataPrefs = context.getSharedPreferences(sharedDataKey, Context.MODE_PRIVATE);
        final HashMap result = new HashMap();
        try {
            if (sharedDataPrefs != null) {
                result.put("key", sharedDataPrefs.getString("key", ""));
                result.put("url", sharedDataPrefs.getString("url", ""));
                return result;
            }
        } catch (Exception e) {

        }
        return result;
    }

}
