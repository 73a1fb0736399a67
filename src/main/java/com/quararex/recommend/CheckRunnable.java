/*
 * Hourly maintenance task that runs on the manager's timerHandler. When Wi-Fi is up and
 * getDownloadingCount is nonzero, it marks every status-2 task pending with autoStart and moves it
 * to status 5, then has the manager reconcile install states. Every path reposts the task one hour
 * (3600000 ms) later.
 */
package com.quararex.recommend;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.model.device.NetworkState;

final class CheckRunnable implements Runnable {

    final RecommendManager manager;

    CheckRunnable(RecommendManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // No network at all and a network without Wi-Fi take separate branches but act the same:
        // this round is skipped and the next one is an hour away.
        if (!NetworkState.isNetworkAvailable()) {
            manager.timerHandler.postDelayed(manager.checkRunnable,
                    3600000L);
            return;
        } else if (!NetworkState.isWifiAvailable()) {
            manager.timerHandler.postDelayed(manager.checkRunnable,
                    3600000L);
            return;
        }

        DownloadRecordStore recordStore = AppManager.getInstance().recordStore;

        // An empty store, or one with nothing downloading, also skips the install sync below.
        if (recordStore == null || recordStore.size() == 0
                || recordStore.getDownloadingCount() == 0) {
            manager.timerHandler.postDelayed(manager.checkRunnable,
                    3600000L);
            return;
        }

        // 重置所有下载中的应用为启动状态
        for (int i = 0; i < recordStore.size(); i++) {
            DownloadTask task = recordStore.get(i);
            if (task == null)
                continue;
            if (task.status == 2) {
                task.pending = true;
                task.autoStart = true;
                task.status = 5;
            }
        }

        RecommendManager.syncInstalledApps();

        manager.timerHandler.postDelayed(manager.checkRunnable,
                3600000L);
    }
}
