package com.quararex.wifilocating.ui.activity;

import android.os.Handler;
import android.view.View;

import com.quararex.wifilocating.netutil.StringUtils;

/**
 * Most methods post to this handler's looper. setLoadingVisible changes views directly on the
 * calling thread.
 */
final class WifiListUiHandler extends Handler {
    final WifiListActivity activity;

    WifiListUiHandler(WifiListActivity wifilistactivity) {
        super();
        activity = wifilistactivity;
    }

    protected final void scrollToTop() {
        post(new ScrollToTopRunnable(this));
    }

    protected final void showDialog(int dialogId) {
        post(new ShowDialogRunnable(this, dialogId));
    }

    protected final void showMessage(String msg) {
        // Text that StringUtils.isNotEmpty rejects is never posted.
        if (StringUtils.isNotEmpty(msg)) {
            post(new ShowMessageRunnable(this, msg));
        }
    }

    protected final void setLoadingVisible(boolean visible) {
        // The loading and content layouts are always shown one at a time.
        if (visible) {
            activity.loadingLayout.setVisibility(View.VISIBLE);
            activity.contentLayout.setVisibility(View.GONE);
        } else {
            activity.loadingLayout.setVisibility(View.GONE);
            activity.contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
