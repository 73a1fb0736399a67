/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;

/** The map engine: holds the key and the location manager; location fixes flow only while started. */
public class BMapManager {
    /** Reported to {@link MKGeneralListener#onGetPermissionState} when no key is given. */
    public static final int PERMISSION_KEY_MISSING = 300;

    final Context context;
    private final MKLocationManager locationManager;
    private boolean initialised;

    public BMapManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        locationManager = new MKLocationManager(this.context);
    }

    public boolean init(String key, MKGeneralListener listener) {
        initialised = key != null && key.length() > 0;
        if (!initialised && listener != null) {
            listener.onGetPermissionState(PERMISSION_KEY_MISSING);
        }
        return initialised;
    }

    public boolean start() {
        if (!initialised) {
            return false;
        }
        locationManager.setActive(true);
        return true;
    }

    public boolean stop() {
        locationManager.setActive(false);
        return true;
    }

    public MKLocationManager getLocationManager() {
        return locationManager;
    }
}
