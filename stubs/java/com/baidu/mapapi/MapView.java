/* Stand-in for the Baidu Map SDK (com.baidu.mapapi, old flat API): a plain replacement with only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view. This plain stand-in loads no tiles: it shows a solid placeholder and draws its
 * overlays over it, placing points with a flat projection around the centre; a tap goes to the
 * overlays, topmost first, until one takes it.
 */
public class MapView extends FrameLayout {
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    int centerLatE6;
    int centerLonE6;
    int zoom = 12;
    private boolean drawOverlayWhenZooming;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xE4, 0xEC, 0xD8));
    }

    public MapController getController() {
        return controller;
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public GeoPoint getMapCenter() {
        return new GeoPoint(centerLatE6, centerLonE6);
    }

    public void setDrawOverlayWhenZooming(boolean draw) {
        drawOverlayWhenZooming = draw;
    }

    public Projection getProjection() {
        return projection;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
            overlay.draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint point = projection.fromPixels((int) event.getX(), (int) event.getY());
            List<Overlay> list = new ArrayList<Overlay>(overlays);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).onTap(point, this)) {
                    break;
                }
            }
        }
        return true;
    }

    /** Moves and zooms the map. */
    public static class MapController {
        private final MapView view;

        MapController(MapView view) {
            this.view = view;
        }

        public void setCenter(GeoPoint point) {
            if (point != null) {
                view.centerLatE6 = point.getLatitudeE6();
                view.centerLonE6 = point.getLongitudeE6();
                view.invalidate();
            }
        }

        public int setZoom(int level) {
            view.zoom = Math.max(3, Math.min(18, level));
            view.invalidate();
            return view.zoom;
        }
    }

    /** Screen pixels for map points: a flat projection, 256 * 2^zoom pixels for 360 degrees. */
    public static class Projection {
        private final MapView view;

        Projection(MapView view) {
            this.view = view;
        }

        private double pixelsPerDegree() {
            return 256.0 * (1 << view.zoom) / 360.0;
        }

        public Point toPixels(GeoPoint point, Point out) {
            if (out == null) {
                out = new Point();
            }
            double s = pixelsPerDegree();
            out.x = (int) Math.round(view.getWidth() / 2.0 + (point.getLongitudeE6() - view.centerLonE6) / 1e6 * s);
            out.y = (int) Math.round(view.getHeight() / 2.0 - (point.getLatitudeE6() - view.centerLatE6) / 1e6 * s);
            return out;
        }

        public GeoPoint fromPixels(int x, int y) {
            double s = pixelsPerDegree();
            return new GeoPoint((int) Math.round(view.centerLatE6 - (y - view.getHeight() / 2.0) / s * 1e6),
                    (int) Math.round(view.centerLonE6 + (x - view.getWidth() / 2.0) / s * 1e6));
        }
    }
}
