/*
 * A single no-argument callback, onDone, that passes back no result and no error.
 */
package com.quararex.wifilocating.ui.activity.support;

public interface SimpleCallback {
    void onDone();
}
