package com.quararex.login;

import android.content.Context;
import android.telephony.TelephonyManager;

final class DeviceUtils {
    /** The phone's IMEI, or null when the phone gives none. */
    static String getDeviceId(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }
}
