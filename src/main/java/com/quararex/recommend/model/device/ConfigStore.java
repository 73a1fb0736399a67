package com.quararex.recommend.model.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts sent with each request; the phone ids stay "" where the system refuses them, and
 * a phone number the host app sets is kept.
 */
public final class ConfigStore {
    private static final ConfigStore instance = new ConfigStore();

    public String imei = "";
    public String imsi = "";
    public String phoneNumber = "";
    public String mobileBrand = Build.BRAND;
    public String sdkVersion = String.valueOf(Build.VERSION.SDK_INT);

    public static ConfigStore getInstance() {
        return instance;
    }

    public void load(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null)
            return;
        try {
            imei = nonNull(tm.getDeviceId());
            imsi = nonNull(tm.getSubscriberId());
            if (phoneNumber.length() == 0)
                phoneNumber = nonNull(tm.getLine1Number());
        } catch (RuntimeException e) {
            // no permission to read the phone ids
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
