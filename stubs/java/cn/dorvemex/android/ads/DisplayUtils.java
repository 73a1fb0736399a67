/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): screen metrics.
 */
package cn.dorvemex.android.ads;

import android.content.Context;

final class DisplayUtils {
    static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
