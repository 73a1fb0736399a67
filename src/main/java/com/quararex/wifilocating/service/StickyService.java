package com.quararex.wifilocating.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.GlobalPreferenceManager;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.service.scan.ScanScheduler;
import com.quararex.wifilocating.service.scan.StateListener;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.support.WifiNotifier;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The background service. It registers its own receiver for the Wi-Fi, screen, power and alarm
 * broadcasts and hands each one to WifiEventHandler; it keeps the ongoing notification and runs
 * the work that follows a new connection.
 */
public class StickyService extends Service {
    static final String ACTION_CLOSE_WIFI_PER_SCREEN_OFF = "StickyService.closeWifiPerScreenOffTask";
    static final String ACTION_OPEN_WIFI_IN_HOURS = "StickyService.openWifiInHoursTask";
    /** Traffic (bytes) below which Wi-Fi counts as unused while the screen is off. */
    private static final long IDLE_TRAFFIC_BYTES = 20 * 1024;

    static final List<StateListener> stateListeners = new CopyOnWriteArrayList<StateListener>();
    static long lastAttemptTime = 0;
    /** 1: closed after the screen went off; 2: closed in the close hours. */
    static int lastCheckedIndex = 0;
    static NotificationBuilder legacyNotifier;
    static WifiNotifier modernNotifier;
    static ZeroApCloseHandler scheduler;

    GlobalApplication app;
    GlobalPreferenceManager settings;
    WifiManager wifiManager;
    NotificationManager notificationManager;
    AlarmManager alarmManager;
    Handler uiHandler;
    LocationHolder connectionMonitor;
    String[] powerSavingValues;
    String[] powerSavingNotificationValues;

    private HandlerThread eventThread;
    WifiEventHandler eventHandler;
    private BroadcastReceiver receiver;
    private long trafficAtScreenOff;

    @Override
    public void onCreate() {
        super.onCreate();
        app = GlobalApplication.getInstance();
        settings = app.getPreferenceStore();
        wifiManager = app.getWifiManager();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        uiHandler = new Handler(Looper.getMainLooper());
        connectionMonitor = LocationHolder.getInstance();
        powerSavingValues = getResources().getStringArray(R.array.power_saving_strategy_values);
        powerSavingNotificationValues = getResources().getStringArray(R.array.power_saving_strategy_notification);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel("core", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        scheduler = new ZeroApCloseHandler(this);
        if (Build.VERSION.SDK_INT < 14) {
            legacyNotifier = new NotificationBuilder(this);
        } else {
            modernNotifier = new WifiNotifier(this);
            modernNotifier.loadKeywords();
        }
        eventThread = new HandlerThread("StickyService");
        eventThread.start();
        eventHandler = new WifiEventHandler(this, eventThread.getLooper());
        eventHandler.scheduleCloseWifiInHoursTask();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                eventHandler.handleIntent(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_IDS_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(ACTION_CLOSE_WIFI_PER_SCREEN_OFF);
        filter.addAction(ACTION_OPEN_WIFI_IN_HOURS);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        if (Build.VERSION.SDK_INT >= 33) {
            // The alarms come back as broadcasts from the system's alarm service.
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        updateNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        cancelCloseWifiTask();
        scheduler.removeCallbacksAndMessages(null);
        eventThread.quit();
        super.onDestroy();
    }

    /**
     * At the screen-off alarm: true closes Wi-Fi now; false waits one more delay because Wi-Fi
     * carried traffic since the screen went off (a download, a call).
     */
    boolean needsInternetCheck() {
        long traffic = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        boolean idle = traffic - trafficAtScreenOff < IDLE_TRAFFIC_BYTES;
        trafficAtScreenOff = traffic;
        return idle;
    }

    /**
     * Whether the power-saving closes (close hours, no AP around) may act: a strategy other than
     * "never" is chosen, and on the charger only when saving in charge is on.
     */
    boolean shouldConnectAutomatically() {
        if ("never".equals(settings.getPowerSavingStrategy())) {
            return false;
        }
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean charging = battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        return !charging || settings.isPowerSaveInCharge();
    }

    private PendingIntent closeWifiIntent() {
        Intent intent = new Intent(ACTION_CLOSE_WIFI_PER_SCREEN_OFF);
        intent.setPackage(getPackageName());
        return PendingIntent.getBroadcast(getApplicationContext(), 1, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** Closes Wi-Fi after the given minutes (the unit of close_wifi_per_screenoff). */
    void scheduleCloseWifi(int minutes) {
        trafficAtScreenOff = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + minutes * 60000L, closeWifiIntent());
    }

    void cancelCloseWifiTask() {
        alarmManager.cancel(closeWifiIntent());
    }

    /** Posts the ongoing notification, or removes it when it is switched off in the settings. */
    void updateNotification() {
        boolean shown = settings.isShowIconOnNotificationBar();
        if (Build.VERSION.SDK_INT < 14) {
            if (shown) {
                legacyNotifier.postNotification();
            } else {
                notificationManager.cancel(R.drawable.icon);
            }
        } else if (shown) {
            modernNotifier.notifyAsync(uiHandler);
        } else {
            modernNotifier.cancel();
        }
    }

    /** Wi-Fi came on: the titles of the nearby networks are fetched. */
    void onWifiEnabled() {
        new ScanResultsCollector(this, (byte) 0).start();
    }

    /**
     * A new network is connected: its internet access is checked and stored on it, the
     * notification, the listeners and the widgets are told, and the after-connection jobs run.
     */
    void onConnected(final AccessPoint ap, NetworkInfo.DetailedState state) {
        WifiUtil.setLastSsid(ap.ssid);
        sendBroadcast(new Intent("com.quararex.wifilocating.action.WidgetApConnected").setPackage(getPackageName()));
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                MapManager.getInstance().locateForAccessPoint(ap.bssid, ap.ssid);
            }
        });
        new Thread("InternetCheck") {
            @Override
            public void run() {
                final InternetCheckResult result = WifiUtil.checkInternetAccess();
                ap.setConnectionStatus(result);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Build.VERSION.SDK_INT < 14) {
                            legacyNotifier.updateInternetIcon(result);
                        } else {
                            modernNotifier.updateIcon(result);
                        }
                        updateNotification();
                        WifiEventHandler.notifyAccessPointChanged(ap);
                    }
                });
                new ScanScheduler(app).scheduleScan();
                if (result.isInternetAccessible()) {
                    sendBroadcast(new Intent("com.quararex.wifilocating.action.WidgetInternetEnabled")
                            .putExtra("InternetEnabled", true).setPackage(getPackageName()));
                }
            }
        }.start();
    }

    /** A plain notification that goes away when tapped. */
    static Notification buildNotification(StickyService service, String title, String text) {
        Notification.Builder builder = new Notification.Builder(service)
                .setSmallIcon(R.drawable.ic_notification_dis)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(service, 0,
                        new Intent(service, com.quararex.wifilocating.ui.activity.WelcomeActivity.class), PendingIntent.FLAG_IMMUTABLE));
        if (Build.VERSION.SDK_INT >= 26) {
            builder.setChannelId("core");
        }
        return builder.getNotification();
    }

    /** Milliseconds as whole minutes, the unit of the dialog texts. */
    static long toMinutes(long ms) {
        return ms / 60000L;
    }
}
