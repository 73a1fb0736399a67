/*
 * Stand-in for the Google Maps add-on (Maps API v1, com.google.android.maps). A plain placeholder:
 * it fetches no tiles and draws a plain background with its overlays' markers, placed around the
 * controller's centre at 256 * 2^zoom pixels per 360 degrees. A tap is passed to the overlays,
 * topmost first, as the point under the finger.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    private final MapController controller = new MapController(this);
    private final List<ItemizedOverlay> overlays = new ArrayList<ItemizedOverlay>();

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapController getController() {
        return controller;
    }

    public List<ItemizedOverlay> getOverlays() {
        return overlays;
    }

    private double pixelsPerE6() {
        return 256.0 * (1 << controller.zoom) / 360e6;
    }

    Point toPixels(GeoPoint p) {
        double scale = pixelsPerE6();
        return new Point(getWidth() / 2 + (int) Math.round((p.getLongitudeE6() - controller.center.getLongitudeE6()) * scale),
                getHeight() / 2 - (int) Math.round((p.getLatitudeE6() - controller.center.getLatitudeE6()) * scale));
    }

    GeoPoint fromPixels(int x, int y) {
        double scale = pixelsPerE6();
        return new GeoPoint(controller.center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale),
                controller.center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xEF, 0xE0));
        for (ItemizedOverlay overlay : new ArrayList<ItemizedOverlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || event.getAction() != MotionEvent.ACTION_UP) {
            return isClickable();
        }
        GeoPoint p = fromPixels((int) event.getX(), (int) event.getY());
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i).onTap(p, this)) {
                return true;
            }
        }
        return true;
    }
}
