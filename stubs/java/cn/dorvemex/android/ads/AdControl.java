/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the "control" part of an ad response.
 */
package cn.dorvemex.android.ads;

import org.json.JSONObject;

final class AdControl {
    final AdResponse response;

    AdControl(AdResponse response, JSONObject json) {
        this.response = response;
    }
}
