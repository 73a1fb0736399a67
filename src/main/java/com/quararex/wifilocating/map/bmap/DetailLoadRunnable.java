/*
 * Builds the AP detail screen. It refreshes the signal and security fields from the connected AP,
 * centers the map on the stored coordinates with one tappable marker, and fills the address dialog
 * with one row per subject label before showing it. Nothing runs while paused. Any exception
 * silently skips the remaining steps.
 */
package com.quararex.wifilocating.map.bmap;

import android.view.View;

import com.baidu.mapapi.GeoPoint;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.PoiOverlay;

final class DetailLoadRunnable implements Runnable {
  final MapAPDetailActivity activity;

  DetailLoadRunnable(MapAPDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    try {
      if (!activity.paused) {
        String[] wifiSignal =
            activity.getResources().getStringArray(R.array.wifi_signal);
        String[] wifiSecurity =
            activity.getResources().getStringArray(R.array.wifi_security);
        AccessPoint accessPoint =
            LocationHolder.getInstance().getConnectedAccessPoint();
        if (accessPoint != null) {
          // 重设信号强度与安全类型
          activity.addrFields.set(1,
              wifiSignal[accessPoint.getSignalLevel()]);
          activity.addrFields.set(2, wifiSecurity[accessPoint.securityType]);
        }

        // 初始化定位地图
        GeoPoint cenpt =
            new GeoPoint((int) (activity.lati * 1E6),
                (int) (activity.longi * 1E6));
        // Clearing first keeps markers from earlier loads from piling up when this runs again.
        activity.mapView.getOverlays().clear();
        activity.mapView.setDrawOverlayWhenZooming(true);
        activity.mapView.getController().setCenter(cenpt);
        activity.mapView.getController().setZoom(16);

        activity.popupHelper =
            new PoiOverlay(activity.currentIcon);
        activity.popupHelper.setTapListener(new DetailTapCallback(this));
        activity.popupHelper.addItem(cenpt, null);
        activity.popupHelper.refreshItems();
        activity.mapView.getOverlays().add(activity.popupHelper);

        // 刷新dialog中addressView
        activity.dialogContent.removeAllViews();
        String[] addressItems =
            activity.getResources().getStringArray(
                R.array.map_address_dialog_subject);

        // addrFields needs at least as many entries as the subject array, in the same order;
        // entries 1 and 2 hold the signal and security values set above.
        for (int i = 0, size = addressItems.length; i < size; i++) {
          MapAPDetailActivity.addAddressRow(activity, addressItems[i],
              (String) activity.addrFields.get(i));
        }

        // 显示dialog
        activity.dialogWindow.setVisibility(View.VISIBLE);
        activity.progressBar.setVisibility(View.GONE);
      }
    }
    catch (Exception e) {
    }
  }
}
