package com.quararex.recommend.action;

import com.quararex.recommend.stats.StatsReporter;

/**
 * Records a tap on "install" in the action log.
 */
public final class AppClickTracker {
    public static void track(String id) {
        StatsReporter.reportAction("install_click", id);
    }
}
