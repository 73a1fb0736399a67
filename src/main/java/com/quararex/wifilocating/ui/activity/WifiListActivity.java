package com.quararex.wifilocating.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.map.MapManager;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi list tab: scans every 6 seconds while shown, lists the configured networks and the
 * scanned ones with signal, security and state, and offers the actions for a tapped network.
 */
public class WifiListActivity extends ListActivity {
    static final int DIALOG_AP_ACTIONS = 1;
    static final int DIALOG_WIDGET_GUIDE = 2;

    /** The networks the list shows; a later scan refills it. */
    static final List items = new ArrayList();

    boolean showLoading = true;
    View loadingLayout;
    View contentLayout;
    MessageBar messageBar;
    WifiListUiHandler uiHandler;
    WifiListScanHandler scanHandler;
    WidgetGuideHandler widgetGuide;
    WifiManager wifiManager;
    AccessPointAdapter listAdapter;
    AccessPoint selectedAp;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAccessPoints();
        }
    };

    static void resetItems() {
        synchronized (items) {
            items.clear();
        }
    }

    /** A refresh empties the list and shows the loading view until the next scan results. */
    static void prepareRefresh(WifiListActivity activity) {
        resetItems();
        activity.showLoading = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_wifilist);
        wifiManager = GlobalApplication.getInstance().getWifiManager();
        loadingLayout = findViewById(R.id.act_wifilist_loading);
        contentLayout = findViewById(R.id.act_wifilist_content);
        messageBar = new MessageBar((TextView) findViewById(R.id.act_wifilist_msg));
        uiHandler = new WifiListUiHandler(this);
        scanHandler = new WifiListScanHandler(this, (byte) 0);
        widgetGuide = new WidgetGuideHandler(this);
        listAdapter = new AccessPointAdapter(this, this);
        listAdapter.items = new ArrayList();
        setListAdapter(listAdapter);
        if (GlobalApplication.getInstance().getPreferenceStore().isUpgradeAppAuto()) {
            new WifiListUpdateCheckTask(this, (byte) 0).execute();
        }
        if (GlobalApplication.getInstance().getPreferenceStore().isInstallWidgetRemindNeeded()) {
            widgetGuide.sendEmptyMessageDelayed(0, 3000L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        registerReceiver(receiver, filter);
        if (wifiManager.isWifiEnabled()) {
            scanHandler.scheduleScan();
        } else {
            uiHandler.setLoadingVisible(false);
            messageBar.show(getString(R.string.act_wifilist_msg_wifi_off));
        }
        updateAccessPoints();
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanHandler.stopScan();
        unregisterReceiver(receiver);
    }

    /** Rebuilds the rows: configured networks first, then the scan results none of them matches. */
    final void updateAccessPoints() {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        List<ScanResult> results = wifiManager.getScanResults();
        ArrayList aps = new ArrayList();
        if (configs != null) {
            for (WifiConfiguration config : configs) {
                aps.add(new AccessPoint(this, config));
            }
        }
        if (results != null) {
            for (ScanResult result : results) {
                if (StringUtils.isEmpty(result.SSID)) {
                    continue;
                }
                boolean found = false;
                for (Object ap : aps) {
                    if (((AccessPoint) ap).matches(result)) {
                        found = true;
                    }
                }
                if (!found) {
                    aps.add(new AccessPoint(this, result));
                }
            }
            if (!results.isEmpty()) {
                showLoading = false;
                uiHandler.setLoadingVisible(false);
            }
        }
        synchronized (items) {
            items.clear();
            items.addAll(aps);
        }
        listAdapter.items = aps;
        listAdapter.notifyDataSetChanged();
    }

    /** The connected network's info when this row is it, else null. */
    final WifiInfo connectionOf(AccessPoint ap) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null && info.getNetworkId() != -1 && info.getNetworkId() == ap.networkId) {
            return info;
        }
        return null;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        selectedAp = (AccessPoint) listAdapter.getItem(position);
        removeDialog(DIALOG_AP_ACTIONS);
        uiHandler.showDialog(DIALOG_AP_ACTIONS);
    }

    public void btnRefresh(View v) {
        scanHandler.restartScan();
        uiHandler.scrollToTop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_WIDGET_GUIDE) {
            return new AlertDialog.Builder(this).setTitle(R.string.global_dialog_title_remind)
                    .setMessage(R.string.act_wifilist_dlg_widget_guide)
                    .setPositiveButton(R.string.btn_ok, new HelpGuideClickListener(widgetGuide))
                    .setNegativeButton(R.string.btn_cancel, null).create();
        }
        if (id != DIALOG_AP_ACTIONS || selectedAp == null) {
            return null;
        }
        final AccessPoint ap = selectedAp;
        final ArrayList rows = new ArrayList();
        final ArrayList actions = new ArrayList();
        if (connectionOf(ap) == null && (ap.networkId != -1 || ap.securityType == 0)) {
            rows.add(new WifiListItem(this, getString(R.string.act_wifilist_action_connect), false));
            actions.add(R.string.act_wifilist_action_connect);
        }
        if (ap.networkId == -1 && ap.securityType != 0) {
            rows.add(new WifiListItem(this, getString(R.string.act_wifilist_action_onekey), true));
            actions.add(R.string.act_wifilist_action_onekey);
        }
        rows.add(new WifiListItem(this, getString(R.string.act_wifilist_action_map), false));
        actions.add(R.string.act_wifilist_action_map);
        if (ap.networkId != -1) {
            rows.add(new WifiListItem(this, getString(R.string.act_wifilist_action_forget), false));
            actions.add(R.string.act_wifilist_action_forget);
        }
        WifiListAdapter adapter = new WifiListAdapter(this, this);
        adapter.items = rows;
        return new AlertDialog.Builder(this).setTitle(ap.ssid)
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onAction(ap, ((Integer) actions.get(which)).intValue());
                    }
                }).create();
    }

    /** Runs one of the actions offered for a network. */
    final void onAction(AccessPoint ap, int action) {
        switch (action) {
            case R.string.act_wifilist_action_connect:
                int networkId = ap.networkId;
                if (networkId == -1) {
                    networkId = wifiManager.addNetwork(
                            com.quararex.wifilocating.netutil.WifiUtil.createConfiguration(ap, ""));
                }
                wifiManager.enableNetwork(networkId, true);
                break;
            case R.string.act_wifilist_action_onekey:
                Intent intent = new Intent(this, WifiOneActivity.class);
                intent.putExtra("ssid", ap.ssid);
                intent.putExtra("bssid", ap.bssid);
                intent.putExtra("security", ap.securityType);
                startActivity(intent);
                break;
            case R.string.act_wifilist_action_map:
                Intent map = MapManager.getInstance().createDetailIntent(this);
                map.putExtra("ssid", ap.ssid);
                map.putExtra("bssid", ap.bssid);
                startActivity(map);
                break;
            case R.string.act_wifilist_action_forget:
                wifiManager.removeNetwork(ap.networkId);
                wifiManager.saveConfiguration();
                updateAccessPoints();
                break;
            default:
                break;
        }
    }
}
