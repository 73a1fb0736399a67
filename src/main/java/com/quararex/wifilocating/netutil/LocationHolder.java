package com.quararex.wifilocating.netutil;

import android.location.Location;
import android.net.NetworkInfo;

import com.quararex.wifilocating.model.ApMiscInfo;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.HashMap;

/**
 * Holds the connected access point (with its internet-check result), the last location fix, the
 * AP titles of nearby networks and the id of a network configured for one connection attempt.
 */
public final class LocationHolder {
    private static final LocationHolder instance = new LocationHolder();

    private volatile AccessPoint connectedAp;
    private volatile Location location;
    private volatile HashMap<String, ApMiscInfo> apInfo;
    private int pendingNetworkId = -1;

    public static LocationHolder getInstance() {
        return instance;
    }

    public AccessPoint getConnectedAccessPoint() {
        return connectedAp;
    }

    /**
     * Stores the newly connected access point. Returns true when it is another network (SSID or
     * BSSID changed); otherwise the stored one stays, with its check result.
     */
    public synchronized boolean updateConnectedAccessPoint(AccessPoint ap, NetworkInfo.DetailedState state) {
        AccessPoint old = connectedAp;
        if (old != null && equal(old.ssid, ap.ssid) && equal(old.bssid, ap.bssid)) {
            return false;
        }
        connectedAp = ap;
        return true;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public void onDisconnected() {
        connectedAp = null;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setApInfo(HashMap apInfo) {
        this.apInfo = apInfo;
    }

    /** Records the id of a network configured only for the current connection attempt. */
    public synchronized void setPendingNetworkId(int networkId) {
        pendingNetworkId = networkId;
    }

    public synchronized boolean hasPendingNetwork() {
        return pendingNetworkId != -1;
    }

    public synchronized int getPendingNetworkId() {
        return pendingNetworkId;
    }

    public synchronized void clearPendingNetwork() {
        pendingNetworkId = -1;
    }
}
