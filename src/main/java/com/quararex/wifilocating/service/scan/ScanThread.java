/*
 * Background worker started by the scheduler. After a three-second pause it uploads data through
 * the API client and caches the current Wi-Fi scan results against the connected access point. It
 * then retries a pending invalid-AP report and clears stored crash reports. The steps run in order
 * on this thread. An InterruptedException ends the run silently; if it comes during the sleep, no
 * step runs.
 */
package com.quararex.wifilocating.service.scan;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.quararex.wifilocating.db.ApiClient;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.WifiOneBaseActivity;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.CrashHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ScanThread extends Thread {
    
    /** ScanScheduler 对象 */
    final ScanScheduler scheduler;
    
    /**
     * 构造方法
     * 
     * @param scheduler 扫描任务触发类
     * */
    ScanThread(ScanScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * 线程执行流程
     * */
    @Override
    public final void run() {
        try {
            // Waits 3000 ms before any network work.
            Thread.sleep(3000);
            ApiClient.uploadApTopn();
            
            AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
            if (ap != null) {
                // Results are cached only when an access point is connected; the system
                // WifiManager comes from the scheduler's context.
                WifiManager wifiMgr = (WifiManager) scheduler.context
                        .getSystemService(Context.WIFI_SERVICE);
                List<ScanResult> srs = wifiMgr.getScanResults();
                // A null or empty scan list skips caching.
                if (srs != null && srs.size() != 0) {
                    ArrayList wifiInfo = new ArrayList();
                    
                    for (ScanResult sr : srs) {
                        // Each scan result becomes a string map; level and frequency are turned
                        // into text, e.g. a level of -60 is stored as "-60".
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("bssid", sr.BSSID);
                        map.put("ssid", sr.SSID);
                        map.put("level", sr.level + "");
                        map.put("freq", sr.frequency + "");
                        map.put("capabil", sr.capabilities);
                        wifiInfo.add(map);
                    }
                    ApiClient.cacheAp(wifiInfo, ap);
                }
            }
            
            String failedBssids = WifiOneBaseActivity.getPendingReport(scheduler.context);
            // The stored report is cleared only when it was non-null and reportInvalidApInfo
            // returned true, so a failed send keeps it for the next run.
            if (failedBssids != null && ApiClient.reportInvalidApInfo(failedBssids)) {
                WifiOneBaseActivity.clearPendingReport(scheduler.context);
            }
            
            CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.clearCrashReports(); 
        } catch (InterruptedException e) {
        }
    }

}
