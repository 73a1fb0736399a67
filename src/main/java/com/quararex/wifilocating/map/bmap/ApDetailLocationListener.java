/*
 * Handles the first location fix on the detail screen and then stops listening. It stores the
 * coordinates and the fix on the activity, recenters the map at zoom 16 with one marker overlay,
 * and starts reverse geocoding for the new point.
 */
package com.quararex.wifilocating.map.bmap;

import android.location.Location;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.quararex.wifilocating.ui.activity.support.PoiOverlay;

// LocationListener for map
final class ApDetailLocationListener implements LocationListener {

    final MapAPDetailActivity activity;

    ApDetailLocationListener(MapAPDetailActivity ctx) {
        activity = ctx;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // A null fix is ignored and the listener stays registered, so a later fix can still be
        // handled.
        if (location == null) {
            return;
        }
        activity.startAddressTimeout();
        try {
            // Removing the listener first makes this handler one-shot: only the first non-null fix
            // is acted on.
            activity.mapManager.getLocationManager().removeUpdates(
                    activity.locationListener);
            activity.tracer.setKeyword("locEnd");
            activity.lati = location.getLatitude();
            activity.longi = location.getLongitude();
            // The map point takes integer microdegrees, so 39.915 becomes 39915000, and the cast
            // drops any further fraction.
            GeoPoint gcurpoint = new GeoPoint(
                    (int) (activity.lati * 1E6), (int) (activity.longi * 1E6));
            activity.lastLocation = location;

            // Clearing every overlay before adding the new one leaves a single marker on the map.
            activity.mapView.getOverlays().clear();
            activity.mapView.setDrawOverlayWhenZooming(true);
            activity.mapView.getController().setCenter(gcurpoint);
            activity.mapView.getController().setZoom(16);
            activity.popupHelper = new PoiOverlay(activity.currentIcon);
            activity.popupHelper.addItem(gcurpoint, null);
            activity.popupHelper.refreshItems();
            activity.mapView.getOverlays().add(activity.popupHelper);
            activity.tracer.setKeyword("addring");
            activity.refreshView();
            // POIs from an earlier address are dropped before the new lookup starts.
            activity.poiArray = null;
            activity.search.reverseGeocode(gcurpoint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
