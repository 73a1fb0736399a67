/*
 * Redraws MapAPDetailActivity from its current fields unless it is paused. It refreshes the signal
 * and security labels from the connected access point and moves the single marker and the map
 * centre to latitude and longitude. It then rebuilds the dialog rows and shows the dialog. Any
 * exception stops the refresh partway and is swallowed, so the progress bar can stay visible.
 */
package com.quararex.wifilocating.map.gmap;

import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

final class DetailRefreshRunnable
    implements Runnable
{

    final MapAPDetailActivity detailActivity;

    DetailRefreshRunnable(MapAPDetailActivity detailActivity)
    {
        this.detailActivity = detailActivity;
    }

    public final void run()
    {
        if(!detailActivity.paused)
            try
            {
                String signalNames[] = detailActivity.getResources().getStringArray(R.array.wifi_signal);
                String securityNames[] = detailActivity.getResources().getStringArray(R.array.wifi_security);
                AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
                if(ap != null)
                {
                    // The signal level and security type index straight into the resource arrays.
                    // An out-of-range value throws and aborts the refresh.
                    detailActivity.addrFields.set(1, signalNames[ap.getSignalLevel()]);
                    detailActivity.addrFields.set(2, securityNames[ap.securityType]);
                }
                // Degrees are truncated to micro-degrees, for example 31.2304 becomes 31230400.
                detailActivity.geoPoint = new GeoPoint((int)(detailActivity.latitude * 1000000D), (int)(detailActivity.longitude * 1000000D));
                detailActivity.mapView.getOverlays().clear();
                detailActivity.locationItem = new OverlayItem(detailActivity.geoPoint, "", "");
                // The overlay is emptied and refilled so that it holds exactly one marker.
                if(detailActivity.currentOverlay.size() > 0)
                    detailActivity.currentOverlay.removeFirst();
                detailActivity.currentOverlay.addItem(detailActivity.locationItem);
                detailActivity.mapView.getOverlays().add(detailActivity.currentOverlay);
                detailActivity.mapView.getController().setCenter(detailActivity.geoPoint);
                detailActivity.mapView.getController().setZoom(16);
                detailActivity.dialogContent.removeAllViews();
                String subjects[] = detailActivity.getResources().getStringArray(R.array.map_address_dialog_subject);
                int i = subjects.length;
                // Rows pair each subject with the addrFields entry at the same index, so
                // addrFields needs at least as many entries as there are subjects.
                for(int j = 0; j < i; j++)
                    MapAPDetailActivity.addDialogRow(detailActivity, subjects[j], (String)detailActivity.addrFields.get(j));

                detailActivity.dialogWindow.setVisibility(View.VISIBLE);
                detailActivity.progressBar.setVisibility(View.GONE);
            }
            catch (Exception e)
            {
            }
    }
}
