package com.quararex.wifilocating.ui.activity.support;

import org.json.JSONObject;

/**
 * Receives the JSON object and index of a tapped map marker.
 */
public interface ItemClickListener {
    void onItemClick(JSONObject item, int position);
}
