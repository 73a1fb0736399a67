package com.quararex.wifilocating.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.netutil.LocationHolder;
import com.quararex.wifilocating.netutil.WifiUtil;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.WifiStatusText;

import java.util.List;

/**
 * One-key connect to one network (extras "ssid", "bssid", "security"): switches Wi-Fi on when it
 * is off, asks the server for the network's shared keys and tries them in turn, each until the
 * connection comes up, the key is refused or 30 seconds pass.
 */
public class WifiOneActivity extends WifiOneBaseActivity {
    static final int DIALOG_WIFI_OFF = 1;
    static final int MSG_TIMEOUT = 1;
    static final long CONNECT_TIMEOUT = 30000L;

    GlobalApplication app;
    int tryCount;
    boolean mobileDataOn;
    ConnectionAttempt attempt;
    AccessPoint currentAp;
    int currentNetworkId = -1;
    WifiOneUiHandler dialogHandler;
    WifiOneScanHandler scanHandler;
    private WifiOneScanReceiver scanReceiver;

    /** Joins the network with one candidate key; called from the attempt's thread. */
    static void connectWithKey(WifiOneActivity activity, AccessPoint ap, String password) {
        activity.targetPassword = password;
        activity.uiHandler.onApSelected(ap);
    }

    /** Hands a Wi-Fi broadcast to the main-thread callbacks. */
    static void handleWifiIntent(WifiOneActivity activity, Intent intent) {
        String action = intent.getAction();
        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
            activity.uiHandler.onScanDone();
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null && info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                activity.uiHandler.onConnectChanged();
            } else {
                activity.uiHandler.onStateChanged();
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
            if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING
                    && activity.currentAp != null) {
                activity.uiHandler.onApFailed(activity.currentAp);
            } else {
                activity.uiHandler.onStateChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = GlobalApplication.getInstance();
        wifiManager = app.getWifiManager();
        dialogHandler = new WifiOneUiHandler(this);
        scanHandler = new WifiOneScanHandler(this, (byte) 0);
        scanReceiver = new WifiOneScanReceiver(this);
        IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        registerReceiver(scanReceiver, filter);
        Intent intent = getIntent();
        targetSsid = intent.getStringExtra("ssid");
        targetBssid = intent.getStringExtra("bssid");
        targetSecurity = intent.getIntExtra("security", 0);
        if (wifiManager.isWifiEnabled()) {
            startConnect(targetSecurity, targetSsid, targetBssid);
        } else {
            dialogHandler.sendMessage(dialogHandler.obtainMessage(0, Integer.valueOf(DIALOG_WIFI_OFF)));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(scanReceiver);
        scanHandler.reset();
        uiHandler.removeMessages(MSG_TIMEOUT);
        new Thread(new ReleaseMobileDataRunnable(this)).start();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != DIALOG_WIFI_OFF) {
            return null;
        }
        return new AlertDialog.Builder(this).setTitle(targetSsid)
                .setMessage(R.string.act_wifione_dlg_msg_wifi_off)
                .setPositiveButton(R.string.btn_ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        wifiManager.setWifiEnabled(true);
                        scanHandler.sendEmptyMessageDelayed(0, 1000L);
                        new Thread(new WaitWifiEnabledRunnable(WifiOneActivity.this)).start();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new WifiOneCloseClickListener(this))
                .setCancelable(false).create();
    }

    /** Starts over with the given network: the progress dialog, then the server's keys. */
    final void startConnect(int security, String ssid, String bssid) {
        targetSecurity = security;
        targetSsid = ssid;
        targetBssid = bssid;
        tryCount = 0;
        progressDialog = new WifiOneProgressDialog(this, this);
        progressDialog.setTitle(ssid);
        progressDialog.setMessage(getString(R.string.act_wifione_msg_querying));
        progressDialog.setOnCancelListener(new WifiOneCancelListener(this));
        progressDialog.setButton(getString(R.string.btn_cancel), new WifiOneDismissClickListener(this));
        progressDialog.show();
        final AccessPoint ap = findTarget();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!WifiUtil.isConnected() && !WifiUtil.isMobileDataConnected()) {
                    mobileDataOn = true;
                    try {
                        WifiUtil.setMobileDataEnabled(true);
                    } catch (Exception e) {
                        String msg = "Error while opening the MobileDataConnection in background."
                                + e.getMessage();
                    }
                }
                attempt = new ConnectionAttempt(WifiOneActivity.this, ap);
                boolean started = attempt.connect();
                new ReleaseMobileDataRunnable(WifiOneActivity.this).run();
                if (!started) {
                    messageHandler.hideProgress();
                    messageHandler.showDialog(R.string.act_wifione_dlg_msg_no_key);
                }
            }
        }).start();
    }

    /** The target as the last scan saw it, or as the list passed it when the scan has none. */
    private AccessPoint findTarget() {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.BSSID != null && result.BSSID.equalsIgnoreCase(targetBssid)) {
                    return new AccessPoint(this, result);
                }
            }
        }
        AccessPoint ap = new AccessPoint(this, new android.net.wifi.WifiConfiguration());
        ap.ssid = targetSsid;
        ap.bssid = targetBssid;
        ap.securityType = targetSecurity;
        return ap;
    }

    /** Ends the screen with the given result: 0 closed by the user, 1 left with Back. */
    final void reportResult(int result) {
        setResult(result);
        finish();
    }

    @Override
    final void showConnectDialog(int messageId) {
        if (isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(targetSsid).setMessage(messageId)
                .setPositiveButton(R.string.act_wifione_btn_retry, new WifiOneRetryClickListener(this))
                .setNeutralButton(R.string.act_wifione_btn_next, new WifiOneNextClickListener(this))
                .setNegativeButton(R.string.act_wifione_btn_close, new WifiOneCloseClickListener(this))
                .setOnKeyListener(new WifiOneKeyListener(this)).create();
        dialog.show();
    }

    /** Joins the selected network with the candidate key and waits for the outcome. */
    @Override
    final void onApSelected(AccessPoint ap) {
        removeCurrentNetwork();
        tryCount++;
        currentAp = ap;
        currentNetworkId = wifiManager.addNetwork(WifiUtil.createConfiguration(ap, targetPassword));
        LocationHolder.getInstance().setPendingNetworkId(currentNetworkId);
        wifiManager.enableNetwork(currentNetworkId, true);
        uiHandler.removeMessages(MSG_TIMEOUT);
        uiHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, CONNECT_TIMEOUT);
    }

    private void removeCurrentNetwork() {
        if (currentNetworkId != -1) {
            wifiManager.removeNetwork(currentNetworkId);
            currentNetworkId = -1;
            LocationHolder.getInstance().clearPendingNetwork();
        }
    }

    /** The key was refused: report it and go on with the next one. */
    @Override
    final void onApFailed(AccessPoint ap) {
        if (currentAp == null) {
            return;
        }
        addPendingReport(this, ap.bssid);
        onTimeout();
    }

    /** The attempt's network is up: keep it and its key, and close. */
    @Override
    final void onConnectChanged() {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (currentNetworkId == -1 || info == null || info.getNetworkId() != currentNetworkId) {
            return;
        }
        uiHandler.removeMessages(MSG_TIMEOUT);
        currentNetworkId = -1;
        LocationHolder.getInstance().clearPendingNetwork();
        wifiManager.saveConfiguration();
        new Thread(new WifiOneStoreRunnable(this)).start();
        hideProgress();
        showToast(WifiStatusText.getStatusText(this, targetSsid, NetworkInfo.DetailedState.CONNECTED));
        finish();
    }

    @Override
    final void onScanDone() {
        scanHandler.reset();
    }

    /** No connection in time: drop this key and try the next; none left asks what to do. */
    @Override
    final void onTimeout() {
        uiHandler.removeMessages(MSG_TIMEOUT);
        removeCurrentNetwork();
        currentAp = null;
        if (attempt == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!attempt.connectNext()) {
                    messageHandler.hideProgress();
                    uiHandler.showDialog(R.string.act_wifione_dlg_msg_open_top10_trying_not_want_open_2G);
                }
            }
        }).start();
    }

    /** Tries the held keys again from the first. */
    @Override
    final void onRetry() {
        if (attempt != null) {
            attempt.resetIndex();
        }
        onTimeout();
    }

    @Override
    final void onStateChanged() {
        if (currentAp == null) {
            return;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        SupplicantState state = info == null ? null : info.getSupplicantState();
        if (state != null) {
            showMessage(WifiStatusText.getStatusText(this, targetSsid, WifiInfo.getDetailedStateOf(state)));
        }
    }

    /** The user stopped the tries: drop the network being tried. */
    @Override
    final void onCancelled() {
        uiHandler.removeMessages(MSG_TIMEOUT);
        removeCurrentNetwork();
        currentAp = null;
        if (attempt != null) {
            attempt.cancel();
        }
    }

    @Override
    final void refresh() {
        scanHandler.sendEmptyMessage(0);
    }

    @Override
    final void refreshActivity() {
        onStateChanged();
    }

    @Override
    final void handleUiMessage(Message msg) {
        if (msg.what == MSG_TIMEOUT) {
            onTimeout();
        }
    }
}
