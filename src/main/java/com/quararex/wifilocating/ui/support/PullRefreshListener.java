package com.quararex.wifilocating.ui.support;

/**
 * Called on the caller's thread when the header enters the refreshing state.
 */
public interface PullRefreshListener {
    /**
     * Called when user release to refresh.
     */
    public void onRefresh();
}
