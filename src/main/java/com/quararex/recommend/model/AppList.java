/*
 * Wraps the app list in insertion order. getList returns the live backing list, so changes made
 * through it appear here. find returns the first entry with an equal appId, or null for a null id
 * or when nothing matches.
 */
package com.quararex.recommend.model;

import java.util.ArrayList;
import java.util.List;

public final class AppList {
    private final ArrayList<AppInfo> list = new ArrayList<AppInfo>();

    public int size() {
        return list.size();
    }

    public AppInfo get(int i) {
        return list.get(i);
    }

    public List<AppInfo> getList() {
        return list;
    }

    public void add(AppInfo info) {
        list.add(info);
    }

    public AppInfo find(String appId) {
        if (appId == null)
            return null;
        for (AppInfo info : list) {
            if (info != null && appId.equals(info.appId))
                return info;
        }
        return null;
    }
}
