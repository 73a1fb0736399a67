/*
 * Callback pair for a request for the local installed-app list.
 */
package com.ixtenor.look;

import java.util.List;

public interface GetLocalInstalledAppListener {
    void onGetListSucceeded(List appList);
    void onGetListFailed(String message);
}
