/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers drawn with one Drawable. The subclass supplies the items through createItem/size and calls
 * populate() after they change; a tap on a marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
    /** Told when a marker gets the focus (is tapped). */
    public interface OnFocusChangeListener {
        void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
    }

    private final Drawable marker;
    private final List<Item> items = new ArrayList<Item>();

    public ItemizedOverlay(Drawable defaultMarker) {
        marker = defaultMarker;
    }

    protected abstract Item createItem(int index);

    public abstract int size();

    protected final void populate() {
        items.clear();
        for (int i = 0, n = size(); i < n; i++) {
            items.add(createItem(i));
        }
    }

    public final Item getItem(int index) {
        return items.get(index);
    }

    protected boolean onTap(int index) {
        return false;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow || marker == null) {
            return;
        }
        for (Item item : new ArrayList<Item>(items)) {
            Point p = mapView.getProjection().toPixels(item.getPoint(), null);
            Rect r = bounds(p);
            marker.setBounds(r);
            marker.draw(canvas);
        }
    }

    @Override
    public boolean onTap(GeoPoint point, MapView mapView) {
        Point tap = mapView.getProjection().toPixels(point, null);
        // the topmost (last drawn) marker under the tap wins
        for (int i = items.size() - 1; i >= 0; i--) {
            Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
            if (bounds(p).contains(tap.x, tap.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    /** The marker is drawn bottom-centred on its point. */
    private Rect bounds(Point p) {
        int w = marker == null ? 0 : Math.max(marker.getIntrinsicWidth(), 1);
        int h = marker == null ? 0 : Math.max(marker.getIntrinsicHeight(), 1);
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }
}
