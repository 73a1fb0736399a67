/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): the SDK's own preferences file.
 */
package com.ixtenor.look;

import android.content.Context;
import android.content.SharedPreferences;

final class PreferencesStore {
    private final SharedPreferences prefs;

    PreferencesStore(Context context) {
        prefs = context.getSharedPreferences("netagency", Context.MODE_PRIVATE);
    }

    String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
