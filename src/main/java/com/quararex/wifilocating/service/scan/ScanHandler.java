/*
 * A Handler that also accepts the state listener callbacks; all three callback bodies are empty,
 * so events delivered here are ignored.
 */
package com.quararex.wifilocating.service.scan;

import android.net.NetworkInfo;
import android.os.Handler;

import com.quararex.wifilocating.ui.activity.support.AccessPoint;

public class ScanHandler extends Handler implements StateListener {
    
    @Override
    public void onReset() {}

    @Override
    public void onApChanged(AccessPoint ap) {}

    @Override
    public void onStateChanged(String msg,
            boolean isChange, NetworkInfo.DetailedState newState) {}
}
