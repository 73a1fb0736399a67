package com.quararex.wifilocating.ui.activity;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.db.ApInfoStore;
import com.quararex.wifilocating.model.ApRecord;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;
import com.quararex.wifilocating.ui.activity.support.PoiResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tries stored records for one access point in turn. candidateIndex starts at -1, so the first
 * tryNextCandidate uses record 0.
 */
final class ConnectionAttempt implements Serializable {
    final WifiOneActivity activity;
    private ApInfoStore connectionHelper;
    private List candidates;
    private Map accessPoints;
    private String ssidArray[];
    private int candidateIndex;
    private boolean started;
    private boolean cancelled;

    public ConnectionAttempt(final WifiOneActivity wifioneactivity, AccessPoint accesspoint) {
        super();
        activity = wifioneactivity;
        accessPoints = new HashMap();
        connectionHelper = wifioneactivity.app.getApInfoStore();
        candidates = new ArrayList();
        candidateIndex = -1;
        started = false;
        cancelled = false;
        accessPoints.put(accesspoint.ssid, accesspoint);
        ssidArray = new String[1];
        ssidArray[0] = accesspoint.ssid;
        // Passes "ok" to findApInfoBySsids. started becomes true here only when records came back.
        candidates = connectionHelper.findApInfoBySsids(ssidArray, "ok");

        if (candidates.size() > 0) {
            started = true;
        }

    }

    /**
     * Moves to the next record already held, without fetching candidates again.
     */
    public final boolean connectNext() {
        return tryNextCandidate();
    }

    /**
     * Refetches candidates, then tries the first. Returns false when nothing came back or anything
     * threw, because exceptions are caught here.
     */
    public final boolean connect() {
        boolean attempted;
        attempted = false;
        try {
            queryCandidates();
            if (candidates != null && !candidates.isEmpty()) {
                activity.messageHandler.showMessage(activity
                        .getString(R.string.act_wifiscanresult_dlg_connecting_begintoconnwithmagic));
                attempted = tryNextCandidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attempted;
    }

    /**
     * Resets the index so the next try starts at the first fetched record. A null or empty result
     * shows a toast and leaves nothing to try.
     */
    public final PoiResult queryCandidates() {
        candidateIndex = -1;
        started = true;
        PoiResult result = connectionHelper.fetchApInfoResult(new ArrayList(
                accessPoints.values()));
        candidates = result.items;
        if (candidates == null || candidates.isEmpty()) {
            activity.messageHandler.showToast(activity
                    .getString(R.string.act_wifiscanresult_find_apinfo_online_empty));
        }
        return result;
    }

    /**
     * Call off the main thread, since it sleeps while Wi-Fi comes up. Returns true only when an
     * attempt for a record was started.
     */
    public final boolean tryNextCandidate() {
        boolean attempted = false;
        if (!activity.wifiManager.isWifiEnabled()) {
            activity.wifiManager.setWifiEnabled(true);
            // Wait for up to 11 seconds for WIFI to be enabled
            for (int i = 0; i <= 10; ++i) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                }
                if (activity.wifiManager.isWifiEnabled())
                    break;
            }
        }
        // Checked again whether or not enabling was attempted. On failure the index does not move.
        if (!activity.wifiManager.isWifiEnabled()) {
            activity.messageHandler.showToast(activity
                    .getString(R.string.act_wifione_toast_wifiopen_error));
            return false;
        } else {
            if (candidates != null && !candidates.isEmpty()) {
                // The index moves before the bounds check. With 2 records, calls use 0, then 1,
                // then reach 2 and return false, as does every later call until resetIndex or
                // queryCandidates.
                candidateIndex++;
                if (candidateIndex >= candidates.size()) {
                    return false;
                }
                ApRecord apRecord = (ApRecord) candidates.get(candidateIndex);
                AccessPoint accessPoint = (AccessPoint) accessPoints.get(apRecord
                        .getSsid());
                WifiOneActivity.connectWithKey(this.activity, accessPoint,
                        apRecord.getPassword());
                activity.messageHandler.showMessage(activity
                        .getString(
                                R.string.act_wifiscanresult_dlg_connecting_begintoconnwithmagic_ssid,
                                new Object[]{
                                        accessPoint.ssid
                                }));
                attempted = true;
            }
        }
        return attempted;
    }

    /**
     * Makes the next tryNextCandidate start again from the first record.
     */
    public final void resetIndex() {
        candidateIndex = -1;
    }

    public final void cancel() {
        cancelled = true;
    }
}
