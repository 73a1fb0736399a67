package com.quararex.wifilocating.db;

import com.quararex.wifilocating.map.MapManager;

final class MapRefreshTask
        implements Runnable {

    @Override
    public final void run() {
        MapManager.getInstance().refresh();
    }
}
