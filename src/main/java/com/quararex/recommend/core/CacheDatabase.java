/*
 * Keeps the recommendation app list and key/value entries in a SQLite database at version 1. The
 * apps table keys rows by appid, so save writes a whole row for an id while update changes only a
 * row that already exists. Entries are keyed the same way by their key. getAppList turns rows into
 * AppInfo objects in rowid order, and values does the reverse, storing booleans as 0 or 1.
 */
package com.quararex.recommend.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.AppList;
import com.quararex.recommend.model.CacheEntry;

import java.util.ArrayList;

/**
 * The cached app list (one row per appId) and the page's key/value entries.
 */
public final class CacheDatabase extends SQLiteOpenHelper {
    /**
     * The order must match the indexes getAppList reads, from 0 for appid to 10 for ctime.
     */
    private static final String[] COLUMNS = { "appid", "recoid", "pkg", "name", "url", "downloadurl",
            "versioncode", "hasupdate", "recent", "local", "ctime" };

    public CacheDatabase(Context context) {
        super(context, "recommend_cache.db", null, 1);
        // Opening here runs onCreate on first use, so an SQLiteException is thrown from the
        // constructor, where AppManager.init catches it.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE apps (appid TEXT PRIMARY KEY, recoid TEXT, pkg TEXT, name TEXT, url TEXT,"
                + " downloadurl TEXT, versioncode INTEGER, hasupdate INTEGER, recent INTEGER, local INTEGER,"
                + " ctime INTEGER)");
        db.execSQL("CREATE TABLE entries (key TEXT PRIMARY KEY, value TEXT, expire INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public AppList getAppList() {
        AppList list = new AppList();
        // Rowid order follows insertion. A row rewritten by save is deleted and inserted again, so
        // it gets a new rowid and moves to the end.
        Cursor c = getReadableDatabase().query("apps", COLUMNS, null, null, null, null, "rowid");
        try {
            while (c.moveToNext()) {
                AppInfo info = new AppInfo();
                info.appId = c.getString(0);
                info.recoId = c.getString(1);
                info.packageName = c.getString(2);
                info.name = c.getString(3);
                info.url = c.getString(4);
                info.downloadUrl = c.getString(5);
                info.versionCode = c.getInt(6);
                info.hasUpdate = c.getInt(7) != 0;
                info.isRecent = c.getInt(8) != 0;
                info.local = c.getInt(9) != 0;
                info.createTime = c.getLong(10);
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public ArrayList<String> getAllAppIds() {
        ArrayList<String> ids = new ArrayList<String>();
        // No ordering is asked for, so the ids come back in whatever order SQLite reads them.
        Cursor c = getReadableDatabase().query("apps", new String[] { "appid" }, null, null, null, null, null);
        try {
            while (c.moveToNext())
                ids.add(c.getString(0));
        } finally {
            c.close();
        }
        return ids;
    }

    public void deleteByAppId(String appId) {
        // Deleting an appid with no row is a no-op.
        getWritableDatabase().delete("apps", "appid = ?", new String[] { appId });
    }

    public void save(AppInfo info) {
        // replace is INSERT OR REPLACE: a new appid adds a row, and an existing one is replaced as
        // a whole.
        getWritableDatabase().replace("apps", null, values(info));
    }

    public void insertAppInfo(AppInfo info) {
        // Same as save, so inserting an appid that already exists overwrites its row instead of
        // failing.
        save(info);
    }

    public void update(AppInfo info) {
        // Writes only when a row with this appid already exists; for an unknown id nothing is
        // stored.
        getWritableDatabase().update("apps", values(info), "appid = ?", new String[] { info.appId });
    }

    private static ContentValues values(AppInfo info) {
        ContentValues v = new ContentValues();
        v.put("appid", info.appId);
        v.put("recoid", info.recoId);
        v.put("pkg", info.packageName);
        v.put("name", info.name);
        v.put("url", info.url);
        v.put("downloadurl", info.downloadUrl);
        v.put("versioncode", info.versionCode);
        v.put("hasupdate", info.hasUpdate ? 1 : 0);
        v.put("recent", info.isRecent ? 1 : 0);
        v.put("local", info.local ? 1 : 0);
        v.put("ctime", info.createTime);
        return v;
    }

    public CacheEntry getEntry(String key) {
        Cursor c = getReadableDatabase().query("entries", new String[] { "value", "expire" }, "key = ?",
                new String[] { key }, null, null, null);
        try {
            // With no row for the key the result is null. key is the primary key, so at most one
            // row matches.
            if (!c.moveToFirst())
                return null;
            CacheEntry entry = new CacheEntry();
            entry.key = key;
            entry.value = c.getString(0);
            entry.expireTime = c.getLong(1);
            return entry;
        } finally {
            // The finally block also runs after both returns, so the cursor is closed on every
            // path.
            c.close();
        }
    }

    public void saveEntry(CacheEntry entry) {
        ContentValues v = new ContentValues();
        v.put("key", entry.key);
        v.put("value", entry.value);
        v.put("expire", entry.expireTime);
        // Replaces any entry with the same key, including its expire time.
        getWritableDatabase().replace("entries", null, v);
    }
}
