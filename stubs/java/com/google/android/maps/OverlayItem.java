/*
 * Stand-in for the Google Maps add-on (Maps API v1, com.google.android.maps): one marked point.
 */
package com.google.android.maps;

public class OverlayItem {
    private final GeoPoint point;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
