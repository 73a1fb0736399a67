/*
 * Handles the confirm button of a text-input dialog for the web login. The entered text is stored
 * in the login's JSON data under the key, then the operation is recorded and started through
 * bootOperation.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.content.DialogInterface;
import android.widget.EditText;

import com.quararex.wifilocating.netutil.StringUtils;

import org.json.JSONException;

final class JsLoginEditListener implements DialogInterface.OnClickListener {

    final JsInterfaceWebLogin owner;

    final EditText input;

    final String title;

    final String key;

    final String operation;

    final String hint;

    JsLoginEditListener(final JsInterfaceWebLogin owner, final EditText input, final String title, final String key, final String operation, final String hint) {
	this.owner = owner;
	this.input = input;
	this.title = title;
	this.key = key;
	this.operation = operation;
	this.hint = hint;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	String value = input.getEditableText().toString();
	// Empty input reopens the same dialog with the same title, key, operation and hint, so the
	// operation starts only once a value is entered.
	if (StringUtils.isEmpty(value)) {
	    owner.showDialogEdit(title, key, operation, hint);
	} else {
	    try {
		// If put throws, the exception is swallowed and the operation is neither recorded nor
		// started.
		owner.jsonData.put(key, value);
		owner.operationState.setOperation(operation);
		owner.loadJsString("bootOperation(\"" + owner.wifiId + "\",\"" + operation + "\");");
	    } catch (JSONException e) {
	    }
	}

    }
}
