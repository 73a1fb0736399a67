/*
 * Callbacks for the steps of a JavaScript-driven login: cancel, close, refresh, a chosen operation
 * and an entered value.
 */
package com.quararex.wifilocating.ui.activity.support;

public interface JsLoginCallback {

    void onCancel();

    void onOperation(String operation);

    void onInput(String operation, String value);

    void onRefresh();

    void onClose();
}
