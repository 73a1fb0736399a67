/*
 * Calls DownloadScheduler.refresh and then reposts itself on mainHandler, so once started it runs
 * about every 400 ms.
 */
package com.quararex.recommend;

import com.quararex.recommend.download.DownloadScheduler;

final class RefreshRunnable implements Runnable {

    final RecommendManager manager;

    RefreshRunnable(RecommendManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        DownloadScheduler.refresh();
        manager.mainHandler.postDelayed(manager.refreshRunnable,
                400L);
    }

}
