/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the "ad" part of an ad response: the banner page's HTML ("html") and, for an
 * expandable ad, its expand data ("expand").
 */
package cn.dorvemex.android.ads;

import org.json.JSONObject;

final class AdInfo {
    final AdResponse response;
    final String html;
    private final ExpandParams expandParams;

    AdInfo(AdResponse response, JSONObject json) {
        this.response = response;
        html = json.optString("html", "");
        JSONObject expand = json.optJSONObject("expand");
        expandParams = expand == null ? null : new ExpandParams(expand);
    }

    ExpandParams getExpandParams() {
        return expandParams;
    }
}
