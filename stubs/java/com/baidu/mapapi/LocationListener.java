/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import android.location.Location;

/** Receives position fixes from {@link MKLocationManager}. */
public interface LocationListener {
    void onLocationChanged(Location location);
}
