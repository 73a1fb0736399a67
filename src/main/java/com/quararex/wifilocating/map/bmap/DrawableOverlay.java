/*
 * Draws one fixed marker bitmap on the map at a stored geographic point, with its bottom center on
 * that point; taps go to the base overlay.
 */
package com.quararex.wifilocating.map.bmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

final class DrawableOverlay extends Overlay {

  private Drawable drawable;
  private Paint paint = new Paint();
  private GeoPoint point;
  final MapNearAPActivity activity;

  public DrawableOverlay(MapNearAPActivity activity, Drawable drawable,
      GeoPoint point) {
    this.activity = activity;
    this.drawable = drawable;
    this.point = point;
  }

  @Override
  public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
    // The drawable must be a BitmapDrawable, or this cast throws on every draw.
    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    // The point is projected again on each draw, so the marker follows panning and zooming; a
    // 40x60 bitmap at pixel (200,300) is drawn from (180,240).
    Point p = mapView.getProjection().toPixels(this.point, null);
    canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2.0F, p.y
        - bitmap.getHeight(), paint);
  }

  /**
   * @see {@link com.baidu.mapapi.Overlay#onTap(GeoPoint, MapView)}
   */
  @Override
  public final boolean onTap(GeoPoint geopoint, MapView mapview) {
    return super.onTap(geopoint, mapview);
  }

}
