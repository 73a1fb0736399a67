package com.quararex.wifilocating.ui.activity;

/** The stall watch of the More screen's download, as AppUpgradeProgressWatcher. */
final class DownloadProgressRunnable implements Runnable {
    private int lastValue;
    final MoreActivity activity;

    DownloadProgressRunnable(MoreActivity moreactivity) {
        activity = moreactivity;
    }

    @Override
    public final void run() {
        do
            try {
                lastValue = activity.downloadDialog.getProgress();
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        while (lastValue != activity.downloadDialog.getProgress());
        if (activity.downloadTask != null) {
            activity.downloadTask.onStalled();
        }
    }
}
