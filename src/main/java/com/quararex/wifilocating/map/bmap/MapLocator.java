package com.quararex.wifilocating.map.bmap;

import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.map.ApResultListener;
import com.quararex.wifilocating.netutil.KeywordMatcher;
import com.quararex.wifilocating.netutil.LocationRequest;
import com.quararex.wifilocating.netutil.SearchResultListener;

import java.util.HashMap;

/**
 * The Baidu map engine shared by the bmap screens, and the Baidu locator: one fix with its address
 * for a caller (startLocating), and the connected AP's position (locateForAccessPoint).
 */
public final class MapLocator {
  BMapManager mapManager;
  LocationListener mapLocationListener;
  MKSearch search;
  MKSearchListener searchListener;
  HashMap results;
  ApResultListener callback;
  static boolean finished;

  /** The centre of the last nearby query. */
  public GeoPoint center;

  /** How the nearby map queries: "location", "map center" or "key search". */
  public final KeywordMatcher mode = new KeywordMatcher();

  public MapLocator(Context context) {
    mapManager = new BMapManager(context);
    mapManager.init(context.getString(R.string.baidu_map_key), new MapGeneralListener());
    mapLocationListener = new GeocodeLocationListener(this);
    search = new MKSearch();
    SearchResultListener listener = new SearchResultListener();
    listener.setAddrCallback(new GeocodeResultListener(this));
    searchListener = listener;
  }

  public BMapManager getMapManager() {
    return mapManager;
  }

  public void start() {
    mapManager.start();
  }

  public void stop() {
    mapManager.stop();
  }

  /** Stops and starts the engine again, so it is started afterwards. */
  public void refresh() {
    mapManager.stop();
    mapManager.start();
  }

  static void cancelTimeout() {
    finished = true;
  }

  final void finishLocation() {
    finished = true;
  }

  /**
   * Locates once and reverse geocodes the fix; the answer goes to listener.onQueryResult (codes:
   * 0 found, 1 no fix, 2 geocode failed, 3 no address or city, -1 nothing within 20 s).
   */
  public void startLocating(ApResultListener listener) {
    callback = listener;
    results = new HashMap();
    finished = false;
    new LocationTimeoutThread(this).start();
    mapManager.start();
    mapManager.getLocationManager().requestLocationUpdates(mapLocationListener);
  }

  /** Records the first fix for the connected AP, if it is still connected. */
  public void locateForAccessPoint(String bssid, String ssid) {
    mapManager.start();
    mapManager.getLocationManager().requestLocationUpdates(
        new LocationReceiver(this, new LocationRequest(bssid, ssid)));
  }
}
