/*
 * Holds the nearby access-point markers shown on a Google map, with two parallel lists. items
 * holds the map markers and jsonItems holds the JSON each marker came from, so index i in one
 * matches index i in the other. Each change ends with populate() so that ItemizedOverlay reads
 * size() and createItem again. A tap on a marker passes that marker's JSON and index to the
 * MarkerTapCallback.
 */
package com.quararex.wifilocating.map.gmap;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class NearApOverlay extends ItemizedOverlay
    implements android.view.View.OnClickListener
{

    private List items;
    private HashMap markers;
    private String selectedKey;
    private MarkerTapCallback tapCallback;
    private List jsonItems;

    public NearApOverlay(Drawable drawable)
    {
        // boundCenterBottom anchors each marker's bottom centre on its point.
        super(boundCenterBottom(drawable));
        items = new ArrayList();
        markers = new HashMap();
        jsonItems = new ArrayList();
    }

    public final void onClick(View view)
    {
    }

    public final void removeFirst()
    {
        // Both lists lose their first entry together to keep them aligned. On an empty overlay
        // remove(0) throws IndexOutOfBoundsException, so callers check size() first.
        items.remove(0);
        jsonItems.remove(0);
        populate();
    }

    protected final OverlayItem createItem(int i)
    {
        return (OverlayItem)items.get(i);
    }

    protected final boolean onTap(int i)
    {
        boolean flag = false;
        // Without a callback or with no items, the tap is reported as not handled.
        if(tapCallback != null && items.size() != 0 && jsonItems.size() != 0)
        {
            JSONObject jsonobject = (JSONObject)jsonItems.get(i);
            tapCallback.onMarkerTap(jsonobject, i);
            flag = true;
        }
        return flag;
    }

    public final int size()
    {
        return items.size();
    }

    public final void addJsonItems(List list)
    {
        int i = list.size();
        for(int j = 0; j < i; j++)
        {
            JSONObject jsonobject = (JSONObject)list.get(j);
            try
            {
                // Both coordinates are parsed before anything is added, so an object missing
                // either one is skipped in both lists. Degrees become micro-degrees, for example
                // 39.9 becomes 39900000.
                double d = jsonobject.getDouble("lati");
                double d1 = jsonobject.getDouble("longi");
                OverlayItem overlayitem = new OverlayItem(new GeoPoint((int)(d * 1000000D), (int)(d1 * 1000000D)), "", "");
                items.add(overlayitem);
                jsonItems.add(jsonobject);
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
            }
        }

        populate();
    }

    public final void setTapCallback(MarkerTapCallback callback)
    {
        tapCallback = callback;
    }

    public final void setSelectedKey(String s)
    {
        selectedKey = s;
    }

}
