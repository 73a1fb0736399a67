/*
 * Lists the four states WifiNotifier chooses its notification layout from.
 */
package com.quararex.wifilocating.ui.support;

public enum ConnectState {
    Disable, Enable, Connect, Internet
}
