/*
 * One-shot pass posted by RecommendManager.scheduleCleanup. On Wi-Fi, with at least one failed
 * record, it moves each status-3 task to status 5 with pending set and autoStart cleared. Unlike
 * CheckRunnable it never reposts itself and never runs an install sync.
 */
package com.quararex.recommend;

import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.model.DownloadRecordStore;
import com.quararex.recommend.model.device.NetworkState;

final class CleanupRunnable implements Runnable {

    final RecommendManager manager;

    CleanupRunnable(RecommendManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        // 非Wi-Fi直接返回
        if (!NetworkState.isNetworkAvailable()
                || !NetworkState.isWifiAvailable()) {
            // Returning here drops this run; nothing retries it until scheduleCleanup is called
            // again.
            return;
        }

        DownloadRecordStore recordStore = AppManager.getInstance().recordStore;
        if (recordStore == null || recordStore.size() == 0
                || recordStore.getFailedCount() == 0) {
            return;
        }

        // 重置所有失败应用为启动状态
        for (int i = 0; i < recordStore.size(); i++) {
            DownloadTask task = recordStore.get(i);
            if (task == null)
                continue;
            if (task.status == 3) {
                task.pending = true;
                task.autoStart = false;
                task.status = 5;
            }
        }
    }
}
