/*
 * Receives location fixes for GLocationManager. Each fix removes the timeout listener's updates
 * from the locationManager. A null fix reports code 1 at once. Otherwise the fix's coordinates go
 * into pendingResults and an AddressLookupTask thread is started, which later reports code 0 or 2.
 * The provider callbacks do nothing.
 */
package com.quararex.wifilocating.map.gmap;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class LocationResultListener implements LocationListener
{
    final GLocationManager locator;

    LocationResultListener(GLocationManager locator)
    {
        this.locator = locator;
    }

    public final void onLocationChanged(Location location)
    {
        GLocationManager.markLocationReceived();
        // Only the timeout listener is removed here, so this listener stays registered.
        this.locator.locationManager.removeUpdates(this.locator.timeoutListener);
        if(location == null)
            this.locator.resultListener.onQueryResult(this.locator.pendingResults, 1);
        else
        {
            this.locator.pendingResults.put("lati", (new StringBuilder()).append(location.getLatitude()).toString());
            this.locator.pendingResults.put("longi", (new StringBuilder()).append(location.getLongitude()).toString());
            (new Thread(new AddressLookupTask(this, location))).start();
        }
    }

    public final void onProviderDisabled(String provider)
    {
    }

    public final void onProviderEnabled(String provider)
    {
    }

    public final void onStatusChanged(String provider, int status, Bundle extras)
    {
    }
}
