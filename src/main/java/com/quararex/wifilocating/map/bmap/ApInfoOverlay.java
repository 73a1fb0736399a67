/*
 * Draws one access point on the map as a marker icon with a box behind its label, sized to the
 * label text. The AP's JSON (lati, longi, owner, ssid) is parsed again on every draw. The label is
 * the owner name, or the SSID when owner is empty. Malformed JSON or a missing key ends the draw
 * silently.
 */
package com.quararex.wifilocating.map.bmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApInfoOverlay extends Overlay {

  final MapNearAPActivity activity;
  String apJson;
  Paint paint = new Paint();

  public ApInfoOverlay(MapNearAPActivity activity, String apJson) {
    this.activity = activity;
    this.apJson = apJson;
  }

  @Override
  public final void draw(Canvas canvas, MapView mapView, boolean shadow) {
    try {
      JSONObject obj = new JSONObject(apJson);
      // Degrees are scaled to integer microdegrees for GeoPoint, e.g. 39.915 becomes 39915000.
      GeoPoint gp =
          new GeoPoint((int) (obj.getDouble("lati") * 1E6),
              (int) (obj.getDouble("longi") * 1E6));
      Point point = activity.mapView.getProjection().toPixels(gp, null);

      paint.setTextSize(24);
      paint.setColor(Color.WHITE);

      String txt = obj.getString("owner");
      if (StringUtils.isEmpty(txt)) {
        txt = obj.getString("ssid");
      }

      float txtWidth = paint.measureText(txt);
      float txtHeight = paint.getFontMetrics().descent - paint.getFontMetrics().ascent;

      Bitmap icon =
          BitmapFactory.decodeResource(activity.getResources(),
              R.drawable.map_msg_wifi_mark);
      // The icon's bottom center sits on the projected point, so the pin tip marks the location.
      canvas.drawBitmap(icon, point.x - icon.getWidth() / 2.0F, point.y
          - icon.getHeight(), paint);

      Bitmap box =
          BitmapFactory.decodeResource(activity.getResources(),
              R.drawable.map_msg_dlg_bg);
      // The box adds 60 px of width and 40 px of height around the text; a 100 px wide label gives
      // a 160 px wide box.
      box =
          Bitmap.createScaledBitmap(box, (int) (60 + txtWidth),
              (int) (txtHeight + 40), true);
      canvas.drawBitmap(box, point.x - box.getWidth() / 2.0F, point.y
          - icon.getHeight() - box.getHeight(), paint);

      // The text is centered on the point with its baseline 28 px above the icon top, so it falls
      // inside the box.
      canvas.drawText(txt, point.x - txtWidth / 2, point.y - icon.getHeight()
          - 28, paint);

    } catch (JSONException e) {
      // just ignore
    }
  }

  @Override
  public final boolean onTap(GeoPoint geopoint, MapView mapview) {
    return super.onTap(geopoint, mapview);
  }

}
