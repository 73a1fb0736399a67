/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the expand data of an ad: size in dp (-1 = unspecified), window
 * gravity (0 = centre), whether it expands by itself once loaded, whether the banner waits for the
 * expandable page, and the expandable page's HTML.
 */
package cn.dorvemex.android.ads;

import org.json.JSONObject;

final class ExpandParams {
    private final int width;
    private final int height;
    private final int style;
    private final boolean autoExpand;
    private final boolean directLoad;
    final String html;

    ExpandParams(JSONObject json) {
        width = json.optInt("width", -1);
        height = json.optInt("height", -1);
        style = json.optInt("gravity", 0);
        autoExpand = json.optBoolean("auto_expand", false);
        directLoad = json.optBoolean("direct_load", false);
        html = json.optString("html", "");
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    int getStyle() {
        return style;
    }

    boolean isAutoExpand() {
        return autoExpand;
    }

    boolean isDirectLoad() {
        return directLoad;
    }
}
