package com.quararex.wifilocating.service;

import android.net.wifi.ScanResult;

import com.quararex.wifilocating.db.DeviceApi;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.WifiUtil;

import java.util.Iterator;
import java.util.List;

/**
 * Thread that sends the SSIDs and BSSIDs of nearby networks to DeviceApi.queryApMiscInfo as two
 * comma-separated lists and stores the answer in LocationHolder. The byte constructor only
 * forwards.
 */
final class ScanResultsCollector extends Thread
{

    private ScanResultsCollector(StickyService stickyservice)
    {
        super();
        stickyService = stickyservice;
    }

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
            String s = "";
            Iterator iterator = list.iterator();
            String s1 = "";
            do
            {
                if (!iterator.hasNext())
                {
                    break;
                }
                ScanResult scanresult = (ScanResult)iterator.next();
                if (scanresult.SSID != null && scanresult.SSID.length() != 0 && !scanresult.capabilities.contains("[IBSS]"))
                {
                    int i = WifiUtil.getScanResultSecurity(scanresult);
                    // Results whose security value is 0 are left out. Both lists grow together, so
                    // entry n of each comes from the same result.
                    if (i != 0)
                    {
                        s1 = (new StringBuilder(String.valueOf(s1))).append(scanresult.SSID).append(",").toString();
                        s = (new StringBuilder(String.valueOf(s))).append(scanresult.BSSID).append(",").toString();
                    }
                }
            } while (true);
            // Drops the final separator: "home,office," becomes "home,office". With no qualifying
            // result both lists stay empty and the query still runs.
            if (s1.length() > 0 && s1.charAt(-1 + s1.length()) == ',')
            {
                s1 = s1.substring(0, -1 + s1.length());
            }
            if (s.length() > 0 && s.charAt(-1 + s.length()) == ',')
            {
                s = s.substring(0, -1 + s.length());
            }
            LocationHolder.getInstance().setApInfo(DeviceApi.queryApMiscInfo(s1, s));
        }
    }

    final StickyService stickyService;
}
