package com.quararex.wifilocating.ui.activity;

final class AppUpgradeProgressWatcher implements Runnable {
    private int lastValue;
    final AppUpgradeActivity activity;

    AppUpgradeProgressWatcher(AppUpgradeActivity appupgradeactivity) {
        super();
        activity = appupgradeactivity;
    }

    /**
     * Call off the main thread, since it sleeps. It fires onStalled once progress is unchanged
     * across a 3-second sleep. An interrupt does not end the loop.
     */
    @Override
    public final void run() {
        // Poll until the progress has not moved for one interval
        do
            try {
                lastValue = activity.progressDialog.getProgress();
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        while (lastValue != activity.progressDialog.getProgress());
        if (activity.downloadTask != null) {
            activity.downloadTask.onStalled();
        }
    }
}
