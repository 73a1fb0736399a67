/*
 * Reverse-geocodes geoPoint for MapAPDetailActivity and then publishes the result into the
 * activity's shared fields. Each attempt sleeps 500 ms before it calls Geocoder. It stops at the
 * first non-empty address and otherwise after six attempts. On success it fills addrFields,
 * address, city, addressList and poiArray and calls refreshView. The state keyword becomes addrEnd
 * whatever the outcome.
 */
package com.quararex.wifilocating.map.gmap;

import android.location.Address;
import android.location.Geocoder;

import com.quararex.wifilocating.netutil.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DetailGeocodeRunnable
    implements Runnable
{

    final MapAPDetailActivity detailActivity;

    DetailGeocodeRunnable(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void run()
    {
        if(detailActivity.paused)
            return;
        List list = null;
        int i = 0;
        String s;
        // Retry reverse geocoding until an address is found or the attempts run out
        do
        {
            try
            {
                Thread.sleep(500L);
            }
            catch(InterruptedException interruptedexception) { }
            i++;
            Geocoder geocoder = new Geocoder(detailActivity.getBaseContext(), Locale.getDefault());
            try
            {
                // geoPoint holds micro-degrees, so 31230400 becomes 31.2304.
                list = geocoder.getFromLocation(detailActivity.geoPoint.getLatitudeE6() / 1000000D, detailActivity.geoPoint.getLongitudeE6() / 1000000D, 1);
                if(list == null || list.isEmpty())
                {
                    s = "";
                } else
                {
                    Address address = (Address)list.get(0);
                    if(address.getMaxAddressLineIndex() >= 2)
                        s = (new StringBuilder()).append(address.getAddressLine(0)).append(address.getAddressLine(1)).toString();
                    else
                        s = address.getAddressLine(0);
                }
            }
            catch(IOException ioexception)
            {
                s = "";
            }
        } while((!"".equals(s) || i <= 5) && "".equals(s));
        detailActivity.stateTracker.setKeyword("addrEnd");
        // A pause during the retries drops the result, but the addrEnd keyword above is still set.
        if(detailActivity.paused || StringUtils.isEmpty(s))
            return;
        MapAPDetailActivity.resetAddrFields(detailActivity);
        detailActivity.addrFields.set(5, s);
        detailActivity.address = s;
        // list is non-null here, because a non-empty s can only come from the else branch of the
        // last attempt.
        String locality = ((Address)list.get(0)).getLocality();
        // An empty locality keeps the previous city.
        if(!StringUtils.isEmpty(locality))
            detailActivity.city = locality;
        JSONArray jsonarray = new JSONArray();
        int j = list.size();
        if(detailActivity.addressList == null)
            detailActivity.addressList = new ArrayList();
        else
            detailActivity.addressList.clear();
        // Only one result was requested, so the loop normally handles a single entry.
        for(int k = 0; k < j; k++)
        {
            Address address1 = (Address)list.get(k);
            if(address1 != null)
            {
                JSONObject jsonobject = new JSONObject();
                // The entry goes into addressList before its JSON is built, so one whose put fails
                // stays in addressList but is missing from poiArray.
                detailActivity.addressList.add(address1.getAddressLine(2));
                try
                {
                    // Every entry carries the same combined address string and owner, taken from
                    // addrFields index 4.
                    jsonobject.put("addr", detailActivity.address);
                    jsonobject.put("owner", detailActivity.addrFields.get(4));
                    jsonobject.put("city", address1.getLocality());
                    jsonobject.put("sitetype", 0);
                    jsonobject.put("phonenum", address1.getPhone());
                    jsonobject.put("lati", address1.getLatitude());
                    jsonobject.put("longi", address1.getLongitude());
                    jsonobject.put("address", address1.getAddressLine(2));
                    jsonarray.put(jsonobject);
                }
                catch(JSONException jsonexception) { }
            }
        }

        detailActivity.poiArray = jsonarray;
        detailActivity.refreshView();
    }
}
