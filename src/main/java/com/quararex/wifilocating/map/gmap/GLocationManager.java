/*
 * Wraps the system location service to run three kinds of network-provider requests, each through
 * its own listener. startLocationUpdates feeds continuous fixes through NetworkLocationListener
 * and dispatchLocation to the current callback. That callback starts as a no-op and is swapped by
 * setLocationCallback and clearLocationCallback. locateForAccessPoint registers
 * GoogleLocationListener, which reads bssid, ssid, requestTime and maxAge from here. startLocating
 * registers timeoutListener and starts TimeoutThread; those share resultListener, pendingResults
 * and the static locationReceived flag.
 */
package com.quararex.wifilocating.map.gmap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.quararex.wifilocating.map.ApResultListener;
import com.quararex.wifilocating.map.MapLocationListener;
import com.quararex.wifilocating.netutil.LocationHolder;

import java.util.HashMap;

public final class GLocationManager
{
  
  private final String tag = "GLocationManager";
  
  private LocationListener networkListener;
  LocationListener googleListener = null;
  LocationListener timeoutListener;
  long requestTime;
  /**
   * Static, so a fix seen through any manager instance counts; startLocating resets it and
   * TimeoutThread reads it after its wait.
   */
  static boolean locationReceived = false;
  /**
   * Milliseconds after requestTime within which GoogleLocationListener still writes a fix to the
   * access-point database.
   */
  long maxAge = 30000;
  LocationManager locationManager;
  MapLocationListener callback;
  Context context;
  String ssid;
  String bssid;
  ApResultListener resultListener;
  HashMap pendingResults;
  
  public GLocationManager(final Context context0) {
    super();
    context = context0;
    callback = new DefaultLocationListener(this);
    networkListener = new NetworkLocationListener(this);
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }
  
  /**
   * A null fix leaves the stored location unchanged but is still forwarded, so every callback must
   * accept null.
   */
  static void dispatchLocation(final GLocationManager manager, final Location location) {
    if (location != null) {
      LocationHolder.getInstance().setLocation(location);
    }
    manager.callback.onLocationChanged(location);
  }
  
  static boolean markLocationReceived() {
    locationReceived = true;
    return true;
  }
  
  public final void startLocationUpdates() {
    long minTime = 500;
    if (minTime == -1) {
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2, networkListener);
    }
    else {
      // Network provider updates at most every 500 ms, and only after at least 2 m of movement.
      locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 2, networkListener);
    }
  }
  
  public final void startLocating(final ApResultListener listener) {
    resultListener = listener;
    pendingResults = new HashMap();
    // The listener object is created once and reused, so a second startLocating registers the same
    // instance again.
    if (timeoutListener == null) {
      timeoutListener = new LocationResultListener(this);
    }
    locationReceived = false;
    new TimeoutThread(this).start();
    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 2, timeoutListener);
  }
  
  public final void setLocationCallback(final MapLocationListener cb) {
    callback = cb;
  }

  /** A screen that goes away hands the fixes back to the no-op callback, unless another took over. */
  public final void clearLocationCallback(final MapLocationListener cb) {
    if (callback == cb) {
      callback = new DefaultLocationListener(this);
    }
  }
  
  public final void locateForAccessPoint(final String bssid0, final String ssid0) {
    bssid = bssid0;
    ssid = ssid0;
    // Start time for the maxAge check in GoogleLocationListener; each call restarts it.
    requestTime = System.currentTimeMillis();
    if (null == googleListener) {
      googleListener = new GoogleLocationListener(this);
    }
    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 2, googleListener);
  }
  
  public final void stopUpdates() {
    // Only networkListener is removed here; GoogleLocationListener unregisters itself on its first
    // fix, and TimeoutThread removes timeoutListener when no fix came.
    locationManager.removeUpdates(networkListener);
  }
}
