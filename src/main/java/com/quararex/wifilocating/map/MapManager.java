package com.quararex.wifilocating.map;

import android.content.Context;
import android.content.Intent;

import com.quararex.login.SimUtil;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.map.bmap.MapLocator;
import com.quararex.wifilocating.map.gmap.GLocationManager;

/**
 * Chooses the map flavour once per process and holds its location objects. Outside mainland
 * networks (oversea mode) the app shows the Google flavour (map.gmap, flag "g"); otherwise the
 * Baidu flavour (map.bmap, flag "b").
 */
public final class MapManager {

    private static MapManager instance;

    private final boolean overseaMode;

    /** Network fixes for the Google map screens, and the one-fix and connected-AP locates. */
    public final GLocationManager gLocationManager;

    /** The Baidu map engine and locator of the bmap screens. */
    public final MapLocator engine;

    private MapManager(Context context) {
        overseaMode = !SimUtil.isMainlandNetwork(context);
        gLocationManager = new GLocationManager(context);
        engine = new MapLocator(context);
    }

    public static synchronized MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager(GlobalApplication.getInstance());
        }
        return instance;
    }

    public boolean isOverseaMode() {
        return overseaMode;
    }

    /** The map flavour sent to the server as mapflag. */
    public String getMapFlag() {
        return overseaMode ? "g" : "b";
    }

    /** The map tab's screen of the chosen flavour. */
    public Intent createMapIntent(Context context) {
        if (overseaMode) {
            return new Intent(context, com.quararex.wifilocating.map.gmap.MapNearAPActivity.class);
        }
        return new Intent(context, com.quararex.wifilocating.map.bmap.MapNearAPActivity.class);
    }

    /** The AP detail screen of the chosen flavour (extras "ssid" and "bssid"). */
    public Intent createDetailIntent(Context context) {
        if (overseaMode) {
            return new Intent(context, com.quararex.wifilocating.map.gmap.MapAPDetailActivity.class);
        }
        return new Intent(context, com.quararex.wifilocating.map.bmap.MapAPDetailActivity.class);
    }

    /** Records the connected AP's position with the chosen flavour's locator. */
    public void locateForAccessPoint(String bssid, String ssid) {
        if (overseaMode) {
            gLocationManager.locateForAccessPoint(bssid, ssid);
        } else {
            engine.locateForAccessPoint(bssid, ssid);
        }
    }

    /** Refreshes the chosen flavour's map engine; the Google map keeps none. */
    public void refresh() {
        if (!overseaMode) {
            engine.refresh();
        }
    }

    /** The one screen that receives the network fixes. */
    public void setLocationCallback(MapLocationListener listener) {
        gLocationManager.setLocationCallback(listener);
    }
}
