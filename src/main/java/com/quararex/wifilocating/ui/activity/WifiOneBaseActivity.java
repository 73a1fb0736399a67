package com.quararex.wifilocating.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.quararex.wifilocating.netutil.WifiUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * What the one-key connect screen is built on: the target network, the progress dialog, the
 * handlers that bring worker-thread results to the main thread, the stored result and the pending
 * report of shared keys that failed (sent by the scan thread).
 */
public abstract class WifiOneBaseActivity extends Activity {
    private static final String PREF_TARGET = "wifione_target";
    private static final String PREF_PENDING_REPORT = "wifione_pending_report";

    int targetSecurity;
    String targetSsid;
    String targetBssid;
    String targetPassword;
    WifiManager wifiManager;
    ProgressDialog progressDialog;
    final WifiOneBaseUiHandler uiHandler = new WifiOneBaseUiHandler(this, Looper.getMainLooper());
    final WifiOneBaseMessageHandler messageHandler = new WifiOneBaseMessageHandler(this);

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /** Keeps the network that one-key connect joined, with the key that worked. */
    static void saveTarget(Context context, int security, String bssid, String ssid, String password) {
        JSONObject target = new JSONObject();
        try {
            target.put("security", security).put("bssid", bssid).put("ssid", ssid).put("pwd", password);
        } catch (Exception e) {
        }
        prefs(context).edit().putString(PREF_TARGET, target.toString()).commit();
    }

    static String getSavedTarget(Context context) {
        return prefs(context).getString(PREF_TARGET, null);
    }

    /** Adds a BSSID whose shared key failed to the report the scan thread sends. */
    static void addPendingReport(Context context, String bssid) {
        String list = prefs(context).getString(PREF_PENDING_REPORT, "");
        if (!("," + list).contains("," + bssid + ",")) {
            prefs(context).edit().putString(PREF_PENDING_REPORT, list + bssid + ",").commit();
        }
    }

    /** The BSSIDs of failed shared keys, comma-separated, or null when there are none. */
    public static String getPendingReport(Context context) {
        String list = prefs(context).getString(PREF_PENDING_REPORT, "");
        return list.length() == 0 ? null : list;
    }

    public static void clearPendingReport(Context context) {
        prefs(context).edit().remove(PREF_PENDING_REPORT).commit();
    }

    /** True when the last scan saw the network with this BSSID and security. */
    final boolean isTargetAvailable(String bssid, int security) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                if (result.BSSID != null && result.BSSID.equalsIgnoreCase(bssid)
                        && WifiUtil.getScanResultSecurity(result) == security) {
                    return true;
                }
            }
        }
        return false;
    }

    final void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void showMessage(String message) {
        if (progressDialog != null) {
            progressDialog.setMessage(message);
        }
    }

    final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /** An information dialog; closing it ends the screen. */
    final void showMessageDialog(int messageId) {
        if (!isFinishing()) {
            new AlertDialog.Builder(this).setTitle(targetSsid).setMessage(messageId)
                    .setPositiveButton(com.pridato.wifinder17luyouqi.R.string.btn_ok,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).create().show();
        }
    }

    abstract void showConnectDialog(int messageId);

    abstract void refresh();

    abstract void refreshActivity();

    abstract void onApSelected(com.quararex.wifilocating.ui.activity.support.AccessPoint ap);

    abstract void onApFailed(com.quararex.wifilocating.ui.activity.support.AccessPoint ap);

    abstract void onConnectChanged();

    abstract void onScanDone();

    abstract void onTimeout();

    abstract void onRetry();

    abstract void onStateChanged();

    abstract void onCancelled();

    abstract void handleUiMessage(Message msg);
}
