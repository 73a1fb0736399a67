/*
 * Owns the ongoing status-bar notification and its RemoteViews layout, and fills in the title, the
 * nearby access point count, the internet icon and the power-saving label. The setters only change
 * the Notification object. postNotification queues NotificationUpdater on the service's UI
 * handler, which hands that same object to the NotificationManager, so changes appear only after
 * that post. The constructor sets up the view for the Wi-Fi state at construction time.
 */
package com.quararex.wifilocating.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.activity.WelcomeActivity;
import com.quararex.wifilocating.ui.activity.support.WifiStatusText;

final class NotificationBuilder
{

    NotificationBuilder(StickyService stickyservice)
    {
        super();
        stickyService = stickyservice;
        notification = new Notification();
        // The updater keeps a reference to this builder and reads its notification field each time
        // it runs.
        updateRunnable = new NotificationUpdater(this);
        notification.icon = R.drawable.ic_notification_dis;
        // Ongoing and not clearable, so the user cannot dismiss it. A when of 0 removes the
        // timestamp.
        notification.flags = Notification.FLAG_ONGOING_EVENT | notification.flags;
        notification.flags = Notification.FLAG_NO_CLEAR | notification.flags;
        notification.when = 0L;
        Intent intent = new Intent(stickyService, WelcomeActivity.class);
        intent.putExtra("extra_tab", "wifi");
        // Tapping the notification opens WelcomeActivity on its wifi tab; the pending intent is
        // immutable.
        PendingIntent pendingintent = PendingIntent.getActivity(stickyService, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingintent;
        RemoteViews remoteviews = new RemoteViews(stickyService.getPackageName(), R.layout.notification_bar_stat_view);
        notification.contentView = remoteviews;
        boolean flag = stickyService.wifiManager.isWifiEnabled();
        setWifiEnabledView(flag);
        // When Wi-Fi is off, setWifiEnabledView has already reset the title, label, internet icon
        // and count, so only the enabled case resets the title, count and label here.
        if (flag)
        {
            setTitle("", android.net.NetworkInfo.DetailedState.IDLE);
            setNearbyApCount(0);
            updatePowerSavingStrategy();
        }
    }

    protected final void postNotification()
    {
        stickyService.uiHandler.post(updateRunnable);
    }

    protected final void setNearbyApCount(int i)
    {
        // The localized template is filled with the count as its single argument.
        notification.contentView.setTextViewText(R.id.notification_ap_nearby, String.format(stickyService.getString(R.string.wifi_notification_hotspot), new Object[] {
            Integer.valueOf(i)
        }));
    }

    protected final void updateInternetIcon(InternetCheckResult internetcheckresult)
    {
        // The online icon shows only when the internet is reachable and not redirected to a login page. Null or
        // any other result shows the offline icon.
        if (internetcheckresult != null && internetcheckresult.isInternetAccessible() && !internetcheckresult.isRedirected())
        {
            notification.icon = R.drawable.ic_notification;
            notification.contentView.setImageViewResource(R.id.notification_bar_ssid_icon, R.drawable.ic_internet_y);
            return;
        } else
        {
            notification.icon = R.drawable.ic_notification_dis;
            notification.contentView.setImageViewResource(R.id.notification_bar_ssid_icon, R.drawable.ic_internet_n);
            return;
        }
    }

    protected final void setTitle(String s, android.net.NetworkInfo.DetailedState detailedstate)
    {
        // An empty SSID shows the generic title; otherwise the text combines the SSID and the
        // connection state.
        if (StringUtils.isEmpty(s))
        {
            notification.contentView.setTextViewText(R.id.notification_bar_title, stickyService.getString(R.string.wifi_notification_title));
            return;
        } else
        {
            notification.contentView.setTextViewText(R.id.notification_bar_title, WifiStatusText.getStatusText(stickyService, s, detailedstate));
            return;
        }
    }

    protected final void setWifiEnabledView(boolean flag)
    {
        if (flag)
        {
            // The status-bar icon goes back to the offline icon until updateInternetIcon reports
            // internet access.
            notification.icon = R.drawable.ic_notification_dis;
            // Exactly one of the two panels is shown.
            notification.contentView.setViewVisibility(R.id.wifi_notification_wifi_enabled, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.notification_bar_wifidisabled, View.GONE);
            return;
        } else
        {
            notification.contentView.setViewVisibility(R.id.wifi_notification_wifi_enabled, View.GONE);
            notification.contentView.setViewVisibility(R.id.notification_bar_wifidisabled, View.VISIBLE);
            // With Wi-Fi off the enabled panel is hidden, but its fields are still reset to the
            // idle title, the offline icon and a count of zero.
            setTitle("", android.net.NetworkInfo.DetailedState.IDLE);
            updatePowerSavingStrategy();
            updateInternetIcon(null);
            setNearbyApCount(0);
            return;
        }
    }

    protected final void updatePowerSavingStrategy()
    {
        // Looks up the stored strategy value in powerSavingValues and shows the label at the same
        // index of powerSavingNotificationValues; for example, a match at index 2 shows label 2.
        // With no match the raw stored value is shown. The label array must be at least as long as
        // the value array.
        RemoteViews remoteviews = notification.contentView;
        String s = stickyService.settings.getPowerSavingStrategy();
        int i = 0;
        int j = stickyService.powerSavingValues.length;
        do
        {
            if (i >= j)
            {
                break;
            }
            if (stickyService.powerSavingValues[i].equals(s))
            {
                s = stickyService.powerSavingNotificationValues[i];
                break;
            }
            i++;
        } while (true);
        remoteviews.setTextViewText(R.id.notification_bar_powersaving_strategy, s);
    }

    final StickyService stickyService;
    Notification notification;
    private Runnable updateRunnable;
}
