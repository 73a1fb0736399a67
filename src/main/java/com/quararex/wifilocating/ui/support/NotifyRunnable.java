/*
 * Runnable that posts WifiNotifier's current notification; notifyAsync queues it on a handler
 * after rebuilding the content.
 */
package com.quararex.wifilocating.ui.support;

import com.pridato.wifinder17luyouqi.R;

final class NotifyRunnable implements Runnable {
    final WifiNotifier notifier;

    NotifyRunnable(WifiNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public final void run() {
        try {
            // Uses R.drawable.icon as the notification id, the same id show and cancel use, so
            // each post replaces the earlier notification instead of adding one.
            this.notifier.notificationManager.notify(R.drawable.icon,
                    this.notifier.notification);
        } catch (Exception e) {
        }
    }
}
