/*
 * Stand-in for the Google Maps add-on (Maps API v1, com.google.android.maps): a layer of markers.
 * populate() takes the subclass's items; draw() puts the marker at each item's point; a tap on a
 * marker reaches onTap(index).
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> {

    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }

    private final Drawable defaultMarker;
    private final List<Item> populated = new ArrayList<Item>();
    private OnFocusChangeListener focusListener;

    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /** Puts the marker's bottom centre on its point. */
    protected static Drawable boundCenterBottom(Drawable marker) {
        int w = marker.getIntrinsicWidth();
        int h = marker.getIntrinsicHeight();
        marker.setBounds(-w / 2, -h, w - w / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    protected final void populate() {
        populated.clear();
        for (int i = 0; i < size(); i++) {
            populated.add(createItem(i));
        }
    }

    protected boolean onTap(int index) {
        return false;
    }

    /** Finds the topmost marker under the point and hands its index to onTap(int). */
    public boolean onTap(GeoPoint p, MapView mapView) {
        Point tap = mapView.toPixels(p);
        for (int i = populated.size() - 1; i >= 0; i--) {
            Point at = mapView.toPixels(populated.get(i).getPoint());
            Rect r = new Rect(defaultMarker.getBounds());
            r.offset(at.x, at.y);
            if (r.contains(tap.x, tap.y)) {
                if (focusListener != null) {
                    focusListener.onFocusChanged(this, populated.get(i));
                }
                return onTap(i);
            }
        }
        return false;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        for (Item item : populated) {
            Point at = mapView.toPixels(item.getPoint());
            canvas.save();
            canvas.translate(at.x, at.y);
            defaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusListener = listener;
    }
}
