/*
 * Handler that switches Wi-Fi off when it stays enabled, unconnected and set to connect
 * automatically, checking on a repeating message 0 whose delay comes from the zero-AP setting.
 * When it closes Wi-Fi it posts notification 128, can show dialog 2, and schedules message 2 after
 * a fixed delay to turn Wi-Fi back on. closedWifi makes sure only a close done by this handler is
 * undone, and start resets it.
 */
package com.quararex.wifilocating.service;

import android.app.Notification;
import android.os.Handler;
import android.os.Message;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.WifiUtil;

final class ZeroApCloseHandler extends Handler
{

    ZeroApCloseHandler(StickyService stickyservice)
    {
        super();
        active = true;
        closedWifi = false;
        stickyService = stickyservice;
    }

    private int getCloseDelay()
    {
        return stickyService.settings.getCloseWifiPerZeroAp();
    }

    final void pause()
    {
        // Pausing only skips the close on the next tick, since each tick sets active back to true.
        active = false;
    }

    final void start()
    {
        closedWifi = false;
        active = true;
        // Clearing pending ticks first keeps a single timer chain; a delay of zero or less starts
        // none.
        removeMessages(0);
        int i = getCloseDelay();
        if (i > 0)
        {
            sendEmptyMessageDelayed(0, i);
        }
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 0:
        {
            int i = getCloseDelay();
            if (i > 0)
            {
                if (stickyService.wifiManager.isWifiEnabled() && active && !WifiUtil.isConnected() && stickyService.shouldConnectAutomatically())
                {
                    stickyService.wifiManager.setWifiEnabled(false);
                    closedWifi = true;
                    Notification notification = StickyService.buildNotification(stickyService, stickyService.getString(R.string.notif_title_closewifi), stickyService.getString(R.string.notif_msg_closewifi_by_zeroap));
                    stickyService.notificationManager.notify(128, notification);
                    removeMessages(2);
                    sendEmptyMessageDelayed(2, 0x1b7740L);
                    if (stickyService.settings.isCloseWifiPerZeroApRemindNeeded())
                    {
                        stickyService.uiHandler.post(new DialogLaunchRunnable(this));
                    }
                }
                // The tick re-arms itself whatever happened, so the check repeats until the
                // setting drops to zero or less.
                active = true;
                removeMessages(0);
                sendEmptyMessageDelayed(0, i);
            }
            break;
        }

        case 2:
            // Reopens only if this handler closed Wi-Fi, Wi-Fi is still off and airplane mode is
            // off.
            if (closedWifi && !stickyService.wifiManager.isWifiEnabled() && !WifiUtil.isAirplaneModeOn())
            {
                stickyService.wifiManager.setWifiEnabled(true);
            }
            closedWifi = false;
            break;

        default:
            break;
        }
    }

    private boolean active;
    private boolean closedWifi;
    final StickyService stickyService;
}
