/*
 * Keeps a list of map markers for a Google Maps MapView and calls populate() after each add or
 * removal so the overlay rereads size() and createItem. A tap on any marker calls the
 * OverlayTapListener, which gets no index. The tap is reported as handled even without a listener.
 * Drawing and point taps go straight to ItemizedOverlay.
 */
package com.quararex.wifilocating.map.gmap;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class SimpleItemOverlay extends ItemizedOverlay
    implements android.view.View.OnClickListener, ItemizedOverlay.OnFocusChangeListener
{

    private List items;
    private HashMap details;

    private OverlayTapListener tapListener;
	
	public SimpleItemOverlay(Drawable drawable) {
		super(boundCenterBottom(drawable));
        items = new ArrayList();
        details = new HashMap();
        // Registers itself for focus changes, and its handler ignores them.
        setOnFocusChangeListener(this);
	}

	public final void onClick(View view)
	{
	}
	
	public final void onFocusChanged(ItemizedOverlay itemizedoverlay, OverlayItem overlayitem)
    {
    }
	
	public final void removeFirst()
	{
		// On an empty list this throws IndexOutOfBoundsException, which is why
		// DetailRefreshRunnable checks size() > 0 first.
		items.remove(0);
		populate();
	}

	public final void addItem(OverlayItem overlayitem)
	{
		items.add(overlayitem);
		populate();
	}

	protected final OverlayItem createItem(int i)
	{
		return (OverlayItem)items.get(i);
	}

	public final int size()
	{
		return items.size();
	}

	protected final boolean onTap(int i)
	{
		if(tapListener != null)
			tapListener.onItemTap();
		// Returning true marks the tap as handled whether or not a listener is set.
		return true;
	}

	public final void draw(Canvas canvas, MapView mapview, boolean flag)
	{
		super.draw(canvas, mapview, flag);
	}

	public final boolean onTap(GeoPoint geopoint, MapView mapview)
	{
		return super.onTap(geopoint, mapview);
	}

	public final void setTapListener(OverlayTapListener listener)
	{
		tapListener = listener;
	}
	
}
