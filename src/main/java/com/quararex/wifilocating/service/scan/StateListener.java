/*
 * Callback contract for connection events: an access point change, a detailed state change with a
 * message and a change flag, and a reset.
 */
package com.quararex.wifilocating.service.scan;

import android.net.NetworkInfo;

import com.quararex.wifilocating.ui.activity.support.AccessPoint;

public interface StateListener {
    public void onApChanged(AccessPoint ap);

    public void onStateChanged(String msg, boolean isChange,
            NetworkInfo.DetailedState newState);

    public void onReset();
}
