package com.quararex.wifilocating.db;

import android.content.Context;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.model.ApRecord;
import com.quararex.wifilocating.netutil.AesCipher;
import com.quararex.wifilocating.ui.activity.support.PoiResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared keys of access points: the online query (apquery.php), whose answers are kept in the
 * local database, and the lookup of the kept ones.
 */
public final class ApInfoStore {
    private final Context context;

    public ApInfoStore(Context context) {
        this.context = context;
    }

    /** The keys held on this phone for these SSIDs in the given state ("ok"). */
    public List findApInfoBySsids(String[] ssids, String state) {
        return GlobalApplication.getInstance().getApDatabase().findApKeys(ssids, state);
    }

    /**
     * Asks the server for the keys of these access points (blocking). The answer's "aps" array
     * holds {ssid, bssid, pwd}, pwd encrypted; the keys found are also kept locally.
     */
    public PoiResult fetchApInfoResult(ArrayList accessPoints) {
        PoiResult result = new PoiResult();
        JSONObject json = ApiClient.queryApInfo(accessPoints);
        if (!ApiClient.isSuccessResponse(json)) {
            return result;
        }
        JSONArray aps = json.optJSONArray("aps");
        List<ApRecord> records = new ArrayList<ApRecord>();
        for (int i = 0; aps != null && i < aps.length(); i++) {
            JSONObject ap = aps.optJSONObject(i);
            try {
                String pwd = AesCipher.getInstance().decrypt(ap.optString("pwd"));
                records.add(new ApRecord(ap.optString("ssid"), ap.optString("bssid"), pwd == null ? "" : pwd.trim()));
            } catch (Exception e) {
                String message = "Error while decrypting the key of " + ap.optString("bssid") + ": " + e.getMessage();
            }
        }
        GlobalApplication.getInstance().getApDatabase().saveApKeys(records);
        result.items = records;
        return result;
    }
}
