/*
 * Gates background scan work behind a static request counter that every instance shares:
 * requestScan raises it, stop zeroes it, and scheduleScan consumes it. When scheduleScan sees a
 * pending request, it clears the counter. It starts a ScanThread only if the connected access
 * point reports internet access with no redirect. The thread reads its context from this
 * scheduler.
 */
package com.quararex.wifilocating.service.scan;

import android.content.Context;

import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

/**
 * 扫描任务触发类
 */
public final class ScanScheduler {
    
    /** Context */
    Context context;

    /** 
     * 扫描信号灯，当>0时才检查是否执行扫描，检查时将它重置为0 */
    private static int pendingCount = 0;
    
    /**
     * 构造方法
     * */
    public ScanScheduler() {}
    
    public ScanScheduler(Context context) {
        this.context = context;
    }
    
    /**
     * 请求一次扫描，打开信号灯
     * */
    public static void requestScan() {
        pendingCount++; 
    }

    /**
     * 关闭信号灯，取消待执行的扫描
     * */
    public final void stop() {
        pendingCount = 0;
    }
    
    /**
     * 条件满足时，触发扫描任务
     * 
     * 满足的条件是信号灯是打开的并且在可以正常连接上网络的情况下
     * */
    public final void scheduleScan() {
        if (pendingCount > 0) {
            // The counter is reset before the check, so several queued requests (e.g. a count of
            // 3) still start at most one thread.
            pendingCount = 0;
            
            boolean okToScan = false;
            AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
            if (ap != null) {
                InternetCheckResult ic = ap.getConnectionStatus();
                // A null status, or no connected access point at all, leaves okToScan false, and
                // the requests already consumed are dropped.
                okToScan = ic != null && ic.isInternetAccessible() && !ic.isRedirected();
            }
            if (!okToScan) {
                pendingCount = 0;
            } else {
                ScanThread t = new ScanThread(this);
                t.start();
            }
        }
    }
}
