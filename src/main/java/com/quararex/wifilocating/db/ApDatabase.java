package com.quararex.wifilocating.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

import com.quararex.wifilocating.model.ApRecord;
import com.quararex.wifilocating.model.KeyValuePair;
import com.quararex.wifilocating.ui.activity.support.AccessPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The local store of what is uploaded later: the networks seen around a connected AP, the
 * location fixes of connected APs, the daily active log and the connected APs (topn); and the
 * shared keys known on this phone (ap_keys).
 */
public final class ApDatabase extends SQLiteOpenHelper {

    public ApDatabase(Context context) {
        super(context, "wifilocating.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE near_aps (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT, level TEXT, freq TEXT, capabil TEXT, cap_ssid TEXT, cap_bssid TEXT, time TEXT, reported INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE ap_locations (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT, lati REAL, longi REAL, accuracy REAL, time TEXT, reported INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE active_logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, day TEXT UNIQUE, time TEXT, reported INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE topn (bssid TEXT PRIMARY KEY, ssid TEXT, uploaded INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE ap_keys (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bssid TEXT, pwd TEXT, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /** Stores the scan results ({bssid, ssid, level, freq, capabil}) seen around the connected AP. */
    public synchronized void saveNearAps(ArrayList<HashMap<String, String>> aps, AccessPoint connected) {
        SQLiteDatabase db = getWritableDatabase();
        String time = now();
        db.beginTransaction();
        try {
            for (HashMap<String, String> ap : aps) {
                ContentValues v = new ContentValues();
                v.put("ssid", ap.get("ssid"));
                v.put("bssid", ap.get("bssid"));
                v.put("level", ap.get("level"));
                v.put("freq", ap.get("freq"));
                v.put("capabil", ap.get("capabil"));
                v.put("cap_ssid", connected.ssid);
                v.put("cap_bssid", connected.bssid);
                v.put("time", time);
                db.insert("near_aps", null, v);
            }
            ContentValues top = new ContentValues();
            top.put("bssid", connected.bssid);
            top.put("ssid", connected.ssid);
            db.insertWithOnConflict("topn", null, top, SQLiteDatabase.CONFLICT_IGNORE);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Records a location fix for the connected AP. */
    public synchronized void applyLocation(Location location, AccessPoint ap) {
        ContentValues v = new ContentValues();
        v.put("ssid", ap.ssid);
        v.put("bssid", ap.bssid);
        v.put("lati", location.getLatitude());
        v.put("longi", location.getLongitude());
        v.put("accuracy", location.getAccuracy());
        v.put("time", now());
        getWritableDatabase().insert("ap_locations", null, v);
    }

    /** One active-log row a day. */
    public synchronized void saveDailyActive() {
        ContentValues v = new ContentValues();
        v.put("day", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        v.put("time", now());
        getWritableDatabase().insertWithOnConflict("active_logs", null, v, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public HashMap getUnreportedNearAps() {
        return unreported("near_aps", new String[] {"ssid", "bssid", "level", "freq", "capabil", "cap_ssid", "cap_bssid", "time"}, "aps");
    }

    public HashMap getUnreportedApLocations() {
        return unreported("ap_locations", new String[] {"ssid", "bssid", "lati", "longi", "accuracy", "time"}, "aps");
    }

    public HashMap getUnreportedActiveLogs() {
        return unreported("active_logs", new String[] {"day", "time"}, "logs");
    }

    public void markNearApsReported(String ids) {
        markReported("near_aps", ids);
    }

    public void markApLocationsReported(String ids) {
        markReported("ap_locations", ids);
    }

    public void markActiveReported(String ids) {
        markReported("active_logs", ids);
    }

    /** {listKey: JSON array of the rows, "ids": their comma-joined ids}, or null when none. */
    private synchronized HashMap unreported(String table, String[] columns, String listKey) {
        Cursor c = getReadableDatabase().query(table, null, "reported = 0", null, null, null, "_id");
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            JSONArray rows = new JSONArray();
            StringBuilder ids = new StringBuilder();
            do {
                JSONObject row = new JSONObject();
                for (String col : columns) {
                    try {
                        int i = c.getColumnIndex(col);
                        row.put(col, c.getType(i) == Cursor.FIELD_TYPE_FLOAT ? (Object) c.getDouble(i) : c.getString(i));
                    } catch (JSONException e) {
                    }
                }
                rows.put(row);
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(c.getLong(c.getColumnIndex("_id")));
            } while (c.moveToNext());
            HashMap result = new HashMap();
            result.put(listKey, rows.toString());
            result.put("ids", ids.toString());
            return result;
        } finally {
            c.close();
        }
    }

    private synchronized void markReported(String table, String ids) {
        String[] args = ids.split(",");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < args.length; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        ContentValues v = new ContentValues();
        v.put("reported", 1);
        getWritableDatabase().update(table, v, "_id IN (" + marks + ")", args);
    }

    /** The connected APs not uploaded yet: key BSSID, value SSID. */
    public synchronized List<KeyValuePair> getNotUpTopns() {
        List<KeyValuePair> list = new ArrayList<KeyValuePair>();
        Cursor c = getReadableDatabase().query("topn", new String[] {"bssid", "ssid"}, "uploaded = 0", null, null, null, null);
        try {
            while (c.moveToNext()) {
                list.add(new KeyValuePair(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Marks uploaded each AP whose BSSID the server lists as a key of its "topn" answer. */
    public synchronized void markTopnUploaded(JSONObject topn) {
        ContentValues v = new ContentValues();
        v.put("uploaded", 1);
        SQLiteDatabase db = getWritableDatabase();
        for (Iterator it = topn.keys(); it.hasNext();) {
            db.update("topn", v, "bssid = ?", new String[] {String.valueOf(it.next())});
        }
    }

    /** Stores keys of the online query, replacing the ones held for the same BSSID. */
    public synchronized void saveApKeys(List<ApRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        for (ApRecord r : records) {
            db.delete("ap_keys", "bssid = ? AND pwd = ?", new String[] {r.getBssid(), r.getPassword()});
            ContentValues v = new ContentValues();
            v.put("ssid", r.getSsid());
            v.put("bssid", r.getBssid());
            v.put("pwd", r.getPassword());
            v.put("state", "ok");
            db.insert("ap_keys", null, v);
        }
    }

    /** The stored keys for these SSIDs in the given state. */
    public synchronized List<ApRecord> findApKeys(String[] ssids, String state) {
        List<ApRecord> list = new ArrayList<ApRecord>();
        for (String ssid : ssids) {
            Cursor c = getReadableDatabase().query("ap_keys", new String[] {"ssid", "bssid", "pwd"}, "ssid = ? AND state = ?", new String[] {ssid, state}, null, null, "_id");
            try {
                while (c.moveToNext()) {
                    list.add(new ApRecord(c.getString(0), c.getString(1), c.getString(2)));
                }
            } finally {
                c.close();
            }
        }
        return list;
    }
}
