/*
 * Runs one received broadcast on the WifiEventHandler's thread and picks a branch by the intent
 * action. Wi-Fi and supplicant broadcasts become calls on the owner handler, and screen broadcasts
 * go to its screen-on and screen-off handling. The two app alarm actions switch Wi-Fi off or on
 * according to settings. The screen-off and in-hours branches write lastAttemptTime and
 * lastCheckedIndex in StickyService, which handleScreenOn later reads to choose a dialog or an
 * automatic reopen. An action that matches no branch does nothing.
 */
package com.quararex.wifilocating.service;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.UploadScheduler;
import com.quararex.wifilocating.netutil.DateUtil;
import com.quararex.wifilocating.ui.activity.DialogActivity;

import java.util.HashSet;

final class IntentDispatcher
    implements Runnable
{

    IntentDispatcher(WifiEventHandler wifieventhandler, Intent intent1)
    {
        owner = wifieventhandler;
        intent = intent1;
    }

    @Override
    public final void run()
    {
        String s = intent.getAction();
        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(s))
        {
            // The default, an unknown state, shows as an error in handleWifiStateChanged.
            int i = intent.getIntExtra("wifi_state", WifiManager.WIFI_STATE_UNKNOWN);
            // The supplicant state is mapped to the coarser NetworkInfo detailed state before it
            // is passed on with the Wi-Fi state.
            SupplicantState supplicantstate = intent.getParcelableExtra("newState");
            android.net.NetworkInfo.DetailedState detailedstate = WifiInfo.getDetailedStateOf(supplicantstate);
            WifiEventHandler.handleWifiStateChanged(owner, i, detailedstate);
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if ("android.net.wifi.SCAN_RESULTS".equals(s))
        {
            owner.updateAccessPoints();
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if ("android.net.wifi.NETWORK_IDS_CHANGED".equals(s))
        {
            owner.updateAccessPoints();
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if ("android.net.wifi.supplicant.STATE_CHANGE".equals(s))
        {
            SupplicantState supplicantstate1 = intent.getParcelableExtra("newState");
            android.net.NetworkInfo.DetailedState detailedstate2 = WifiInfo.getDetailedStateOf(supplicantstate1);
            owner.handleStateChange(detailedstate2);
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if ("android.net.wifi.STATE_CHANGE".equals(s))
        {
            // Here the detailed state comes from the NetworkInfo extra rather than from a
            // supplicant state.
            android.net.NetworkInfo.DetailedState detailedstate1 = ((NetworkInfo)intent.getParcelableExtra("networkInfo")).getDetailedState();
            owner.handleStateChange(detailedstate1);
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if ("android.net.wifi.RSSI_CHANGED".equals(s))
        {
            // A signal change carries no state, so null is passed, and handleStateChange then
            // sends no status text and skips every state-specific branch.
            owner.handleStateChange(null);
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if ("android.intent.action.SCREEN_ON".equals(s))
        {
            owner.handleScreenOn();
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if ("android.intent.action.SCREEN_OFF".equals(s))
        {
            owner.handleScreenOff();
            for (Object listener : StickyService.stateListeners)
            {
            }
        } else
        if (StickyService.ACTION_CLOSE_WIFI_PER_SCREEN_OFF.equals(s))
        {
            // Acts only if the screen is still off and Wi-Fi is still on when the alarm arrives.
            if (!owner.stickyService.app.getPowerManager().isScreenOn() && owner.stickyService.wifiManager.isWifiEnabled())
            {
                if (owner.stickyService.needsInternetCheck())
                {
                    owner.stickyService.wifiManager.setWifiEnabled(false);
                    // Index 1 tells handleScreenOn that Wi-Fi was closed because the screen went
                    // off, so it shows dialog 6 or reopens Wi-Fi.
                    StickyService.lastAttemptTime = System.currentTimeMillis();
                    StickyService.lastCheckedIndex = 1;
                } else
                {
                    // Otherwise the screen-off handling runs again, which stops scanning,
                    // schedules an upload and may schedule another close.
                    owner.handleScreenOff();
                }
            }
        } else
        if (StickyService.ACTION_OPEN_WIFI_IN_HOURS.equals(s))
        {
            UploadScheduler.refreshDailyState();
            HashSet set = owner.stickyService.settings.getCloseWifiInHours();
            String s1 = DateUtil.getCurrentHour();
            // Closing has priority: opening is checked only when the current hour is not in the
            // close set, Wi-Fi is off, or automatic connection is off.
            if (set.contains(s1) && owner.stickyService.wifiManager.isWifiEnabled() && owner.stickyService.shouldConnectAutomatically())
            {
                if (owner.stickyService.app.getPowerManager().isScreenOn())
                {
                    // With the screen on, the user is either asked through dialog 4 or Wi-Fi is
                    // closed at once; neither path records lastCheckedIndex.
                    if (owner.stickyService.settings.isCloseWifiInHoursRemindNeededScreenOn())
                    {
                        Intent intent1 = new Intent(owner.stickyService, DialogActivity.class);
                        intent1.putExtra("extra_dialog_id", 4);
                        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        owner.stickyService.startActivity(intent1);
                    } else
                    {
                        owner.stickyService.wifiManager.setWifiEnabled(false);
                    }
                } else
                {
                    owner.stickyService.wifiManager.setWifiEnabled(false);
                    // Index 2 makes handleScreenOn show dialog 5 or reopen Wi-Fi once the screen
                    // comes back on.
                    StickyService.lastCheckedIndex = 2;
                    StickyService.lastAttemptTime = System.currentTimeMillis();
                }
            } else
            if (owner.stickyService.settings.getOpenWifiInHours().contains(s1) && !owner.stickyService.wifiManager.isWifiEnabled())
            {
                owner.stickyService.wifiManager.setWifiEnabled(true);
            }
        } else
        if ("android.intent.action.ACTION_POWER_CONNECTED".equals(s))
        {
            // Connecting or disconnecting power switches the application's debug mode on or off.
            GlobalApplication.setDebugMode(true);
        } else
        if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(s))
        {
            GlobalApplication.setDebugMode(false);
        }
    }

    final WifiEventHandler owner;
    private final Intent intent;
}
