/*
 * Runs the main screen as a TabHost with four tabs: wifi list, map, tools (an app wall) and more.
 * Four radio buttons drive the tabs, and each newly checked button selects its tab by tag and
 * repaints the icon and text color of all four buttons. onCreate loads the preference store and
 * posts HomeWifiCheckRunnable to run two seconds later. It then builds the tabs, starts
 * StatsReporter error reporting and uploads, and may launch HomeBackgroundTask when the current
 * network looks like it needs checking. A back press can be held by an exit reminder dialog, and
 * every pause stops the service addressed by the WifiUtil class.
 */
package com.quararex.wifilocating.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.stats.StatsReporter;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.db.GlobalPreferenceManager;
import com.quararex.wifilocating.db.UpdateInfo;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.WifiUtil;

public class HomeActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener,
        com.quararex.wifilocating.service.scan.DialogProvider {
    private RadioButton wifiListTab;
    private RadioButton mapTab;
    private RadioButton toolsTab;
    private RadioButton moreTab;
    private TabHost tabHost;
    private Intent wifiListIntent;
    private Intent mapIntent;
    private Intent moreIntent;
    private Intent appWallIntent;

    private ProgressDialog progressDialog;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private Handler handler = new Handler();

    /**
     * Assigned first in onCreate; dispatchKeyEvent reads it on every back press, so it must be set
     * before any key event arrives.
     */
    GlobalPreferenceManager config;

    /**
     * The tag given here is the same string onCheckedChanged passes to setCurrentTabByTag, so the
     * two must match exactly or switching to that tab does nothing.
     */
    private TabHost.TabSpec createTabSpec(String s, int resId, Intent intent) {
        return tabHost.newTabSpec(s)
                .setIndicator(getString(resId))
                .setContent(intent);
    }

    static void startAppUpgrade(HomeActivity activity, UpdateInfo updateInfo) {
        Intent intent = new Intent(activity, AppUpgradeActivity.class);
        // SINGLE_TOP reuses an AppUpgradeActivity already at the top of the stack instead of
        // stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // UpdateInfo travels under the "lvi" key, so the receiving activity must read that same
        // key.
        intent.putExtra("lvi", updateInfo);
        activity.startActivity(intent);
    }

    /**
     * Looks only at the mobile data network, and CONNECTING counts as connected. Any exception,
     * including a null NetworkInfo on a device without mobile data, leaves the result false.
     */
    private boolean isNetworkConnected() {
        boolean isConnected = false;
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State gprsState = connManager.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE).getState();
            isConnected = (gprsState == NetworkInfo.State.CONNECTED) || (gprsState == NetworkInfo.State.CONNECTING);
        } catch (Exception e) {
        }
        return isConnected;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Events for a button becoming unchecked are ignored, so each switch repaints the buttons
        // only once, for the button that became checked.
        if (isChecked) {
            switch (buttonView.getId()) {
                // Each case highlights one button with its pressed drawable and light text and
                // resets the other three to normal drawables and dark text. Adding a tab means
                // adding a case here and resetting the new button in every other case.
                case R.id.tab_wifilist: {
                    tabHost.setCurrentTabByTag("tab_wifilist");
                    wifiListTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_conn_pressed, 0, 0);
                    wifiListTab.setTextColor(getResources().getColor(R.color.tab_font_light));
                    toolsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tools_normal, 0, 0);
                    toolsTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    mapTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_map_normal, 0, 0);
                    mapTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_more_normal, 0, 0);
                    moreTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                }
                break;
                case R.id.tab_tools: {
                    tabHost.setCurrentTabByTag("tab_tools");
                    wifiListTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_conn_normal, 0, 0);
                    wifiListTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    toolsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tools_pressed, 0, 0);
                    toolsTab.setTextColor(getResources().getColor(R.color.tab_font_light));
                    mapTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_map_normal, 0, 0);
                    mapTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_more_normal, 0, 0);
                    moreTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                }
                break;
                case R.id.tab_map: {
                    tabHost.setCurrentTabByTag("tab_map");
                    wifiListTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_conn_normal, 0, 0);
                    wifiListTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    toolsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tools_normal, 0, 0);
                    toolsTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    mapTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_map_pressed, 0, 0);
                    mapTab.setTextColor(getResources().getColor(R.color.tab_font_light));
                    moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_more_normal, 0, 0);
                    moreTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                }
                break;
                case R.id.tab_more: {
                    tabHost.setCurrentTabByTag("tab_more");
                    wifiListTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_conn_normal, 0, 0);
                    wifiListTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    toolsTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_tools_normal, 0, 0);
                    toolsTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    mapTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_map_normal, 0, 0);
                    mapTab.setTextColor(getResources().getColor(R.color.tab_font_dark));
                    moreTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_more_pressed, 0, 0);
                    moreTab.setTextColor(getResources().getColor(R.color.tab_font_light));
                }
                break;
                default:
            }
        }
    }

    private StatsReporter startupTasks = null;

    /**
     * Keeps the handle of the HomeBackgroundTask started in onCreate; it stays null when no check
     * was needed.
     */
    private AsyncTask checkTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = GlobalApplication.getInstance().getPreferenceStore();
        setContentView(R.layout.activity_home);
        // Fires 2000 ms after creation, on the main thread, through the activity's own handler.
        handler.postDelayed(new HomeWifiCheckRunnable(this), 2000);
        tabHost = getTabHost();
        wifiListTab = (RadioButton) findViewById(R.id.tab_wifilist);
        toolsTab = (RadioButton) findViewById(R.id.tab_tools);
        mapTab = (RadioButton) findViewById(R.id.tab_map);
        moreTab = (RadioButton) findViewById(R.id.tab_more);
        // The wifi list tab is added first and is therefore shown first, but onCheckedChanged
        // never runs for that initial state, so its highlight is set by hand here.
        wifiListTab.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_conn_pressed, 0, 0);
        wifiListTab.setTextColor(getResources().getColor(R.color.tab_font_light));
        wifiListIntent = new Intent(this, WifiListActivity.class);
        mapIntent = MapManager.getInstance().createMapIntent(this);
        moreIntent = new Intent(this, MoreActivity.class);
        appWallIntent = new Intent(this, AppWallActivity.class);
        // All four buttons share this activity as their listener; onCheckedChanged tells them
        // apart by view id.
        wifiListTab.setOnCheckedChangeListener(this);
        toolsTab.setOnCheckedChangeListener(this);
        mapTab.setOnCheckedChangeListener(this);
        moreTab.setOnCheckedChangeListener(this);
        TabHost.TabSpec spec = createTabSpec("tab_wifilist", R.string.activity_home_label_tabwifilist,
                wifiListIntent);
        tabHost.addTab(spec);
        spec = createTabSpec("tab_map", R.string.activity_home_label_tabmap, mapIntent);
        tabHost.addTab(spec);
        // The tab tagged "tab_tools" shows the app wall activity, not a separate tools screen.
        spec = createTabSpec("tab_tools", R.string.activity_home_label_tabtools, appWallIntent);
        tabHost.addTab(spec);
        spec = createTabSpec("tab_more", R.string.activity_home_label_tabmore, moreIntent);
        tabHost.addTab(spec);
        startupTasks = new StatsReporter(this);
        startupTasks.enableErrorReport();
        // Error reporting is enabled before uploads start, so reporting is active while the
        // uploads run.
        startupTasks.startUploads();
        // The connected access point may be null when no wifi connection is held; res then stays
        // null and only the mobile-data branch below can trigger a check.
        AccessPoint ap = LocationHolder.getInstance().getConnectedAccessPoint();
        InternetCheckResult res = null;
        if (ap != null) {
            res = ap.getConnectionStatus();
        }
        // A check is needed when the access point's last result reports internet reachable but
        // redirected, or when mobile data is connected or connecting and a last SSID is recorded.
        // Example: no wifi, mobile data connecting, last SSID recorded, so needCheck is true.
        boolean needCheck = (res != null && res.isInternetAccessible() && res.isRedirected())
                || (isNetworkConnected() && !TextUtils.isEmpty(WifiUtil.getLastSsid()));
        // need check
        if (needCheck) {
            // The background task runs only while the preference store holds no dhid; once a dhid
            // is stored, later launches skip it.
            if (!GlobalApplication.getInstance().getPreferenceStore().hasDhid()) {
                checkTask = new HomeBackgroundTask(this).execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so the service is stopped each time the home screen leaves the
        // foreground, not only when the app exits.
        stopService(new Intent(this, WifiUtil.class));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean dispatched = false;
        // Only the ACTION_DOWN of a back press is intercepted. The matching ACTION_UP and every
        // other key go to the default dispatch.
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // With the reminder setting off, back falls through to super and behaves as usual;
                // with it on, the dialog decides whether to leave.
                if (config.isExitFromHomeDialogRemindNeeded()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(null);
                    builder.setTitle(R.string.global_dialog_title_remind);
                    LayoutInflater inflater = getLayoutInflater();
                    View view = inflater.inflate(R.layout.dlg_exit_from_home, null);
                    // The line about the notification bar icon is hidden when that icon is turned
                    // off, so the dialog never mentions an icon that is not shown.
                    if (!config.isShowIconOnNotificationBar()) {
                        view.findViewById(R.id.dlg_exit_from_home_msg_noti_remind).setVisibility(View.GONE);
                    }
                    builder.setView(view);
                    // The listener receives the inflated dialog view along with the activity.
                    builder.setPositiveButton(R.string.btn_ok, new ExitDialogClickListener(this, view));
                    builder.setNegativeButton(R.string.btn_cancel, null);
                    builder.create().show();
                    // Marking the event as handled keeps super from processing this back press
                    // while the dialog is up.
                    dispatched = true;
                }
            }
        }
        if (!dispatched) {
            dispatched = super.dispatchKeyEvent(e);
        }
        return dispatched;
    }

    @Override
    public final ProgressDialog getProgressDialog() {
        return progressDialog;
    }
}
