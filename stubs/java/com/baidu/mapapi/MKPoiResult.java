/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import java.util.ArrayList;

/** Answer of a POI search. */
public class MKPoiResult {
    private final ArrayList<MKPoiInfo> pois;

    public MKPoiResult(ArrayList<MKPoiInfo> pois) {
        this.pois = pois;
    }

    public ArrayList<MKPoiInfo> getAllPoi() {
        return pois;
    }

    public int getNumPois() {
        return pois.size();
    }
}
