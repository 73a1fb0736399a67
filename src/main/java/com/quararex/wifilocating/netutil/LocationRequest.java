/*
 * Ties a location fix to the access point being waited for. It is constructed with the expected
 * BSSID and SSID and records its start time. onLocationReceived stores the fix in the
 * application's AP database only if the currently connected access point still matches both
 * identifiers and the fix arrives within 30 seconds of construction.
 */
package com.quararex.wifilocating.netutil;

import android.location.Location;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

public final class LocationRequest {
    
    private final long startTime;
    private String expectedBssid;
    private String expectedSsid;

    /**
     * Window in milliseconds, measured from construction. A fix arriving 30001 ms after start is
     * dropped, while one at exactly 30000 ms is kept.
     */
    private final long timeoutMs = 30000L;

    public LocationRequest(String expectedBssid, String expectedSsid) {
        this.expectedBssid = expectedBssid;
        this.expectedSsid = expectedSsid;
        startTime = System.currentTimeMillis();
    }

    public final void onLocationReceived(Location location) {
        long currentTime = System.currentTimeMillis();
        AccessPoint result = LocationHolder.getInstance().getConnectedAccessPoint();
        GlobalApplication application;
        // Any failed check returns silently without recording anything. expectedBssid and
        // expectedSsid are dereferenced here, so they must be non-null whenever the earlier checks
        // pass.
        if (result == null || location == null
                || currentTime - startTime > timeoutMs
                || !expectedBssid.equals(result.bssid)
                || !expectedSsid.equals(result.ssid)) {
            return;
        }
        application = GlobalApplication.getInstance();
        application.getApDatabase().applyLocation(location, result);
    }
}
