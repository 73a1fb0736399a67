/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

/** A point in micro-degrees. */
public class GeoPoint {
    private final int latE6;
    private final int lonE6;

    public GeoPoint(int latE6, int lonE6) {
        this.latE6 = latE6;
        this.lonE6 = lonE6;
    }

    public int getLatitudeE6() {
        return latE6;
    }

    public int getLongitudeE6() {
        return lonE6;
    }
}
