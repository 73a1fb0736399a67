/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): keeps the app id and channel id (cid) for requests.
 */
package com.ixtenor.look;

import android.content.Context;

final class SdkConfig {
    static void setAppId(Context context, String appId) {
        new PreferencesStore(context).putString("app_id", appId);
    }

    static void setCId(Context context, String cid) {
        new PreferencesStore(context).putString("cid", cid);
    }
}
