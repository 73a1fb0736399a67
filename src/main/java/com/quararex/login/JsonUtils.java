/*
 * Wraps JSONObject.put so callers need not handle JSONException; a failed put only prints a stack
 * trace.
 */
package com.quararex.login;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils {

    public static void putInt(JSONObject object, String key, int value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject object, String key, String value) {
        // A null value is skipped, which leaves any earlier entry for that key as it was.
        if(value != null) {
            try {
                object.put(key, value);
            } catch(JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
