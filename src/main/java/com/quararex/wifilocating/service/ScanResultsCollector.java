/*
 * Background thread that reads the latest Wi-Fi scan results and joins the SSIDs and BSSIDs of
 * named, non-ad-hoc networks whose security value from WifiUtil is non-zero into two
 * comma-separated lists. It queries DeviceApi with them and stores the answer in LocationHolder.
 */
package com.quararex.wifilocating.service;

import android.net.wifi.ScanResult;

import com.quararex.wifilocating.db.DeviceApi;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.WifiUtil;

import java.util.Iterator;
import java.util.List;

final class ScanResultsCollector extends Thread
{

    private ScanResultsCollector(StickyService stickyservice)
    {
        super();
        stickyService = stickyservice;
    }

    /**
     * The byte argument is ignored.
     */
    ScanResultsCollector(StickyService stickyservice, byte byte0)
    {
        this(stickyservice);
    }

    @Override
    public final void run()
    {
        List list = stickyService.wifiManager.getScanResults();
        if (list != null)
        {
            String bssids = "";
            Iterator iterator = list.iterator();
            String ssids = "";
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                ScanResult scanresult = (ScanResult)iterator.next();
                // Empty or null SSIDs and ad-hoc ([IBSS]) networks are skipped, and so are results
                // whose security value is 0.
                if (scanresult.SSID != null && scanresult.SSID.length() != 0 && !scanresult.capabilities.contains("[IBSS]"))
                {
                    int security = WifiUtil.getScanResultSecurity(scanresult);
                    if (security != 0)
                    {
                        ssids = (new StringBuilder(String.valueOf(ssids))).append(scanresult.SSID).append(",").toString();
                        // SSID and BSSID are appended together, so the nth entry in both lists
                        // belongs to the same scan result.
                        bssids = (new StringBuilder(String.valueOf(bssids))).append(scanresult.BSSID).append(",").toString();
                    }
                }
            } while (true);
            // The trailing comma is cut, so "a,b," becomes "a,b".
            if (ssids.length() > 0 && ssids.charAt(-1 + ssids.length()) == ',')
            {
                ssids = ssids.substring(0, -1 + ssids.length());
            }
            if (bssids.length() > 0 && bssids.charAt(-1 + bssids.length()) == ',')
            {
                bssids = bssids.substring(0, -1 + bssids.length());
            }
            // If no result qualified, both lists are sent as empty strings; a null scan list skips
            // the query altogether.
            LocationHolder.getInstance().setApInfo(DeviceApi.queryApMiscInfo(ssids, bssids));
        }
    }

    final StickyService stickyService;
}
