/*
 * Reverse-geocodes one location fix on its own thread, which LocationResultListener starts once a
 * fix arrives. Each attempt waits 500 ms and asks the platform Geocoder for one address. On
 * success it writes address, city, lati and longi into the locator's shared pendingResults map. At
 * the end it calls the locator's resultListener on this worker thread with that map, using code 0
 * if an address was found and 2 if not.
 */
package com.quararex.wifilocating.map.gmap;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.quararex.wifilocating.netutil.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

final class AddressLookupTask
    implements Runnable
{

    final LocationResultListener listener;
    final Location location;

    AddressLookupTask(LocationResultListener listener, Location location)
    {
        this.listener = listener;
        this.location = location;
    }

    public final void run()
    {
        // i starts at 1 and goes up before each attempt, and the loop continues only while s is
        // empty and i ≤ 3. After the third miss i is 4, so there are three attempts at most.
        int i = 1;
        String s;
        // Retry reverse geocoding until an address is found or the attempts run out
        do
        {
            try
            {
                // An interrupt only cuts the wait short; the attempt still runs.
                Thread.sleep(500L);
            }
            catch(InterruptedException interruptedexception) { }
            i++;
            StringBuilder stringbuilder = new StringBuilder();
            Geocoder geocoder = new Geocoder(listener.locator.context, Locale.getDefault());
            try
            {
                List list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if(list != null && !list.isEmpty())
                {
                    Address address = (Address)list.get(0);
                    int j = address.getMaxAddressLineIndex();
                    // The lines are joined with no separator. A max index of -1 adds nothing, so s
                    // stays empty and the attempt counts as a miss even though the map is still
                    // written below.
                    for(int k = 0; k <= j; k++)
                        stringbuilder.append(address.getAddressLine(k));

                    s = stringbuilder.toString();
                    listener.locator.pendingResults.put("address", s);
                    listener.locator.pendingResults.put("city", (new StringBuilder()).append(address.getLocality()).toString());
                    // These replace the coordinates of the fix, which LocationResultListener
                    // stored, with the geocoded address's own.
                    listener.locator.pendingResults.put("lati", (new StringBuilder()).append(address.getLatitude()).toString());
                    listener.locator.pendingResults.put("longi", (new StringBuilder()).append(address.getLongitude()).toString());
                } else
                {
                    s = "";
                }
            }
            catch(IOException ioexception)
            {
                s = "";
            }
        } while((!"".equals(s) || i <= 3) && "".equals(s));
        if(!StringUtils.isBlank(s))
            listener.locator.resultListener.onQueryResult(listener.locator.pendingResults, 0);
        else
            listener.locator.resultListener.onQueryResult(listener.locator.pendingResults, 2);
    }
}
