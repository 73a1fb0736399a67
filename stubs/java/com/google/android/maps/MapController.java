/*
 * Stand-in for the Google Maps add-on (Maps API v1, com.google.android.maps): keeps the centre
 * and zoom level of its MapView and redraws it when they change.
 */
package com.google.android.maps;

public class MapController {
    private final MapView mapView;
    GeoPoint center = new GeoPoint(0, 0);
    int zoom = 1;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    public void setCenter(GeoPoint point) {
        center = point;
        mapView.invalidate();
    }

    /** No animation here: the map moves to the point at once. */
    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public int setZoom(int level) {
        zoom = Math.max(1, Math.min(21, level));
        mapView.invalidate();
        return zoom;
    }
}
