/*
 * Dialog listener that stores two fixed key-value pairs in the login's JSON data, then records the
 * operation and calls bootOperation with the Wi-Fi id and the operation.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.content.DialogInterface;

import org.json.JSONException;

final class JsLoginMultiFieldListener implements DialogInterface.OnClickListener {

    final JsInterfaceWebLogin owner;

    final String key1;

    final String value1;

    final String key2;

    final String value2;

    final String operation;

    JsLoginMultiFieldListener(final JsInterfaceWebLogin owner, final String key1, final String value1, final String key2, final String value2, final String operation) {
	this.owner = owner;
	this.key1 = key1;
	this.value1 = value1;
	this.key2 = key2;
	this.value2 = value2;
	this.operation = operation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	try {
	    // Both puts run first, so a JSONException from either one stops the listener before the
	    // operation is recorded or started.
	    owner.jsonData.put(key1, value1);
	    owner.jsonData.put(key2, value2);
	    owner.operationState.setOperation(operation);
	    owner.loadJsString("bootOperation(\"" + owner.wifiId + "\",\"" + operation + "\");");
	} catch (JSONException e) {
	}
    }
}
