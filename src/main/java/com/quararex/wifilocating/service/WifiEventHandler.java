/*
 * Handler on the service's looper that turns Wi-Fi broadcasts and screen events into state
 * updates. handleIntent posts each intent as an IntentDispatcher, which calls back into the Wi-Fi
 * state, connection state, access point and screen handlers here. Those handlers send status to
 * StickyService.stateListeners, update the legacy notifier below API level 14 or the modern
 * notifier from 14 on, and then refresh the notification. Shared state lives in static
 * StickyService fields: the listener list, the scheduler, and lastCheckedIndex and
 * lastAttemptTime, which are written when Wi-Fi is closed and read by handleScreenOn.
 */
package com.quararex.wifilocating.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.UploadScheduler;
import com.quararex.wifilocating.netutil.DateUtil;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.service.scan.ScanScheduler;
import com.quararex.wifilocating.service.scan.StateListener;
import com.quararex.wifilocating.ui.activity.DialogActivity;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.WifiStatusText;
import com.quararex.wifilocating.ui.support.ConnectState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

final class WifiEventHandler extends Handler
{

    /**
     * Messages and posted runnables run on the given looper's thread.
     */
    public WifiEventHandler(StickyService stickyservice, Looper looper)
    {
        super(looper);
        stickyService = stickyservice;
    }

    /**
     * The int is the WifiManager wifi state; a value other than the four cases below, unknown
     * included, shows the error text.
     */
    static void handleWifiStateChanged(WifiEventHandler handler, int wifiState, NetworkInfo.DetailedState detailedstate)
    {
        switch (wifiState)
        {
        case WifiManager.WIFI_STATE_DISABLING:
            notifyStateChanged(handler.stickyService.getString(R.string.wifi_stopping), true, detailedstate);
            break;

        case WifiManager.WIFI_STATE_DISABLED:
            // A disabled radio also ends the connection monitor's current connection.
            handler.stickyService.connectionMonitor.onDisconnected();
            notifyStateChanged(handler.stickyService.getString(R.string.wifi_disabled), false, detailedstate);
            break;

        case WifiManager.WIFI_STATE_ENABLING:
            notifyStateChanged(handler.stickyService.getString(R.string.wifi_starting), true, detailedstate);
            break;

        case WifiManager.WIFI_STATE_ENABLED:
            notifyStateChanged(handler.stickyService.getString(R.string.wifi_enabled), false, detailedstate);
            // On enable a scan is started, the scheduler is restarted and notification 128 is
            // cancelled, the id ZeroApCloseHandler uses for its Wi-Fi-closed notice.
            WifiUtil.startScan();
            StickyService.scheduler.start();
            handler.stickyService.notificationManager.cancel(128);
            handler.stickyService.onWifiEnabled();
            break;

        default:
            notifyStateChanged(handler.stickyService.getString(R.string.wifi_error), false, detailedstate);
            break;
        }
        if (wifiState == WifiManager.WIFI_STATE_DISABLING || wifiState == WifiManager.WIFI_STATE_DISABLED)
        {
            // Both disabling and disabled clear the connection kept by LocationHolder.
            LocationHolder.getInstance().onDisconnected();
        }
        // Below API level 14 the legacy notifier gets a plain enabled flag. From 14 on, the modern
        // notifier gets a ConnectState, and only the enabled state maps to Enable.
        if (Build.VERSION.SDK_INT < 14)
        {
            StickyService.legacyNotifier.setWifiEnabledView(wifiState == WifiManager.WIFI_STATE_ENABLED);
        } else
        {
            ConnectState connectstate;
            if (wifiState == WifiManager.WIFI_STATE_ENABLED)
            {
                connectstate = ConnectState.Enable;
            } else
            {
                connectstate = ConnectState.Disable;
            }
            StickyService.modernNotifier.setConnectState(connectstate);
        }
        // The notification is refreshed after the notifier state has been set, for every Wi-Fi
        // state.
        handler.stickyService.updateNotification();
    }

    /**
     * Calls onApChanged on each registered listener in list order, on the calling thread.
     */
    static void notifyAccessPointChanged(AccessPoint accesspoint)
    {
        Iterator iterator = StickyService.stateListeners.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                return;
            }
            StateListener statelistener = (StateListener)iterator.next();
            statelistener.onApChanged(accesspoint);
        } while (true);
    }

    /**
     * The flag marks a transitional state: true for disabling and enabling here, and for
     * authenticating, connecting, obtaining an address or scanning in handleStateChange.
     */
    static void notifyStateChanged(String s, boolean flag, android.net.NetworkInfo.DetailedState detailedstate)
    {
        Iterator iterator = StickyService.stateListeners.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                return;
            }
            StateListener statelistener = (StateListener)iterator.next();
            statelistener.onStateChanged(s, flag, detailedstate);
        } while (true);
    }

    /**
     * Calls onReset on every registered listener in list order.
     */
    protected static void notifyListenersUpdated()
    {
        Iterator iterator = StickyService.stateListeners.iterator();
        do
        {
            if (!iterator.hasNext())
            {
                return;
            }
            StateListener statelistener = (StateListener)iterator.next();
            statelistener.onReset();
        } while (true);
    }

    /**
     * Schedules the hourly "StickyService.openWifiInHoursTask" broadcast that IntentDispatcher
     * handles. Request code 0 and the same flags make repeat calls reuse the same PendingIntent, so
     * AlarmManager replaces the earlier alarm instead of adding a second one.
     */
    protected final void scheduleCloseWifiInHoursTask()
    {
        Intent intent = new Intent(StickyService.ACTION_OPEN_WIFI_IN_HOURS);
        intent.setPackage(stickyService.getPackageName());
        PendingIntent pendingintent = PendingIntent.getBroadcast(stickyService.getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
        Calendar calendar = Calendar.getInstance();
        // Seconds are kept, so a call at 14:37:25 first fires at 15:00:25.
        calendar.add(Calendar.HOUR, 1);
        calendar.set(Calendar.MINUTE, 0);
        // AlarmManager.RTC does not wake the device, so an alarm that falls due while it sleeps is
        // delivered at the next wake.
        stickyService.alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingintent);
        String s = "beginCloseWifiInHoursTask inited. will fisrt invoked at " + DateUtil.formatFullTime(calendar.getTime());
    }

    /**
     * Posting instead of handling inline makes broadcasts run on this handler's thread, one at a
     * time in arrival order.
     */
    final void handleIntent(Intent intent)
    {
        post(new IntentDispatcher(this, intent));
    }

    public final void handleStateChange(android.net.NetworkInfo.DetailedState detailedstate)
    {
        // Set only for failed, disconnected and connected states; it decides whether the
        // notification is refreshed at the end.
        boolean flag = false;
        // A null state, as sent for a signal change, skips the status text, and so does missing
        // connection info.
        if (detailedstate != null)
        {
            WifiInfo wifiinfo = stickyService.wifiManager.getConnectionInfo();
            if (wifiinfo != null)
            {
                notifyStateChanged(WifiStatusText.getStatusText(stickyService, wifiinfo.getSSID(), detailedstate), android.net.NetworkInfo.DetailedState.AUTHENTICATING == detailedstate || android.net.NetworkInfo.DetailedState.CONNECTING == detailedstate || android.net.NetworkInfo.DetailedState.OBTAINING_IPADDR == detailedstate || android.net.NetworkInfo.DetailedState.SCANNING == detailedstate, detailedstate);
            }
        }
        // A failed or lost connection ends the monitored connection and shows Wi-Fi as enabled but
        // unconnected.
        if (detailedstate == android.net.NetworkInfo.DetailedState.FAILED || detailedstate == android.net.NetworkInfo.DetailedState.DISCONNECTED)
        {
            stickyService.connectionMonitor.onDisconnected();
            if (Build.VERSION.SDK_INT < 14)
            {
                StickyService.legacyNotifier.updateInternetIcon(null);
            } else
            {
                StickyService.modernNotifier.setConnectState(ConnectState.Enable);
            }
            flag = true;
            // A network recorded as pending in LocationHolder is removed from the Wi-Fi
            // configuration and then cleared, so it is removed only once.
            if (LocationHolder.getInstance().hasPendingNetwork())
            {
                stickyService.wifiManager.removeNetwork(LocationHolder.getInstance().getPendingNetworkId());
                LocationHolder.getInstance().clearPendingNetwork();
            }
        }
        // Connection info is read again here because the earlier read happens only for a non-null
        // state.
        WifiInfo wifiinfo1 = stickyService.wifiManager.getConnectionInfo();
        // Disconnected reaches both this block and the one above; connected reaches this one and
        // the next.
        if ((android.net.NetworkInfo.DetailedState.DISCONNECTED == detailedstate || android.net.NetworkInfo.DetailedState.CONNECTED == detailedstate) && detailedstate != null)
        {
            flag = true;
            if (Build.VERSION.SDK_INT < 14)
            {
                // Below API 14 the SSID and state go into the title; from 14 on the modern
                // notifier gets the SSID and a Connect or Enable state.
                StickyService.legacyNotifier.setTitle(wifiinfo1.getSSID(), detailedstate);
            } else
            {
                StickyService.modernNotifier.setSsid(wifiinfo1.getSSID());
                ConnectState connectstate;
                if (android.net.NetworkInfo.DetailedState.CONNECTED == detailedstate)
                {
                    connectstate = ConnectState.Connect;
                } else
                {
                    connectstate = ConnectState.Enable;
                }
                StickyService.modernNotifier.setConnectState(connectstate);
                if (android.net.NetworkInfo.DetailedState.CONNECTED == detailedstate)
                {
                    TextUtils.isEmpty(wifiinfo1.getSSID());
                }
            }
        }
        // onConnected runs only when updateConnectedAccessPoint returns true. It receives the
        // monitor's stored access point, not the new object.
        if (android.net.NetworkInfo.DetailedState.CONNECTED == detailedstate)
        {
            // The configured network is looked up by the connection's network id; with no match
            // nothing is reported as connected.
            android.net.wifi.WifiConfiguration wificonfiguration = WifiUtil.getConfiguredNetworkById(wifiinfo1.getNetworkId());
            if (wificonfiguration != null)
            {
                AccessPoint accesspoint = new AccessPoint(stickyService, wificonfiguration, wifiinfo1);
                if (stickyService.connectionMonitor.updateConnectedAccessPoint(accesspoint, detailedstate))
                {
                    stickyService.onConnected(stickyService.connectionMonitor.getConnectedAccessPoint(), detailedstate);
                }
            }
        }
        if (flag)
        {
            stickyService.updateNotification();
        }
    }

    /**
     * Builds a list of configured networks, adds the scan results that no entry matches, and
     * counts entries whose level is not -1. For example, with configured A and B and a scan
     * holding A and C, the list is A, B, C; if only B has level -1, the count is 2. The count goes
     * to the legacy notifier below API 14, and any non-zero count pauses the scheduler.
     */
    public final void updateAccessPoints()
    {
        int i = 0;
        ArrayList arraylist = new ArrayList();
        List list = stickyService.wifiManager.getConfiguredNetworks();
        if (list != null)
        {
            // Configured networks go in first, so a scan result matching one of them is not added
            // again.
            for (Iterator iterator = list.iterator(); iterator.hasNext(); arraylist.add(new AccessPoint(stickyService, (android.net.wifi.WifiConfiguration)iterator.next())));
        }
        List list1 = stickyService.wifiManager.getScanResults();
        if (list1 != null)
        {
            for (Iterator iterator1 = list1.iterator(); iterator1.hasNext();)
            {
                ScanResult scanresult = (ScanResult)iterator1.next();
                // Scan results with empty or null SSIDs and ad-hoc networks are left out.
                if (scanresult.SSID != null && scanresult.SSID.length() != 0 && !scanresult.capabilities.contains("[IBSS]"))
                {
                    boolean flag = false;
                    Iterator iterator2 = arraylist.iterator();
                    while (iterator2.hasNext()) 
                    {
                        AccessPoint accesspoint = (AccessPoint)iterator2.next();
                        // every known access point is checked against the scan result
                        if (accesspoint.matches(scanresult))
                        {
                            flag = true;
                        }
                    }
                    // Scan entries added here join the list, so later scan results are matched
                    // against them as well.
                    if (!flag)
                    {
                        arraylist.add(new AccessPoint(stickyService, scanresult));
                    }
                }
            }

        }
        Iterator iterator3 = arraylist.iterator();
        do
        {
            if (!iterator3.hasNext())
            {
                break;
            }
            if (-1 != ((AccessPoint)iterator3.next()).getLevel())
            {
                i++;
            }
        } while (true);
        if (Build.VERSION.SDK_INT < 14)
        {
            StickyService.legacyNotifier.setNearbyApCount(i);
            stickyService.updateNotification();
        }
        // A count of zero leaves the scheduler running.
        if (i != 0)
        {
            StickyService.scheduler.pause();
        }
    }

    /**
     * Cancels any pending close and, if Wi-Fi is off, uses lastCheckedIndex to tell how it was
     * closed: 1 after a screen-off close, 2 after a close in configured hours while the screen was
     * off. Each case either shows its reminder dialog or, when the matching setting allows, turns
     * Wi-Fi back on; any other value does nothing.
     */
    public final void handleScreenOn()
    {
        stickyService.cancelCloseWifiTask();
        if (!stickyService.wifiManager.isWifiEnabled()) {
            switch (StickyService.lastCheckedIndex) {
                case 1: 
                    if (stickyService.settings.isCloseWifiPerScreenOffRemindNeeded())
                    {
                        long l = System.currentTimeMillis() - StickyService.lastAttemptTime;
                        Intent intent3 = new Intent(stickyService, DialogActivity.class);
                        // A new task is needed to start an activity from a service context.
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent3.putExtra("extra_dialog_id", 6);
                        // The dialog text gets the formatted close time and the minutes of the
                        // elapsed milliseconds.
                        String s1 = stickyService.app.formatTimeOfDay(StickyService.lastAttemptTime);
                        intent3.putExtra("extra_dialog_content", stickyService.getString(R.string.act_dialog_close_wifi_per_screenoff_msg,
                            s1, Long.valueOf(StickyService.toMinutes(l))
                        ));
                        stickyService.startActivity(intent3);
                    } else
                    if (stickyService.settings.isOpenWifiPostScreenOnAuto())
                    {
                        // Without a reminder, Wi-Fi is reopened only if the auto-open setting is
                        // on; otherwise it stays off.
                        stickyService.wifiManager.setWifiEnabled(true);
                    }
                    break;
                case 2: 
                    if (stickyService.settings.isCloseWifiInHoursRemindNeededScreenOff())
                    {
                        long l1 = System.currentTimeMillis() - StickyService.lastAttemptTime;
                        // Dialog 5 gets the same close time and minutes as dialog 6, but with the
                        // in-hours message.
                        Intent intent1 = new Intent(stickyService, DialogActivity.class);
                        intent1.putExtra("extra_dialog_id", 5);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String s = stickyService.app.formatTimeOfDay(StickyService.lastAttemptTime);
                        intent1.putExtra("extra_dialog_content", stickyService.getString(R.string.act_dialog_close_wifi_in_hours_already_msg,
                            s, Long.valueOf(StickyService.toMinutes(l1))
                        ));
                        stickyService.startActivity(intent1);
                    } else
                    if (stickyService.settings.isCloseWifiInHoursActionOpenWifiAuto())
                    {
                        stickyService.wifiManager.setWifiEnabled(true);
                    }
                    break;
            }
        }
        // A scan request and upload setup run on every screen-on, whatever the Wi-Fi state.
        ScanScheduler.requestScan();
        UploadScheduler.init();
    }

    /**
     * Stops scanning through a new ScanScheduler, schedules an upload, and with Wi-Fi on schedules
     * a close using the screen-off setting; a setting of zero or less schedules none.
     */
    public final void handleScreenOff()
    {
        Context context = stickyService.getApplicationContext();
        ScanScheduler scanscheduler = new ScanScheduler(context);
        scanscheduler.stop();
        UploadScheduler.scheduleUpload();
        if (stickyService.wifiManager.isWifiEnabled())
        {
            int i = stickyService.settings.getCloseWifiPerScreenOff();
            if (i > 0)
            {
                stickyService.scheduleCloseWifi(i);
            }
        }
    }

    final StickyService stickyService;
}
