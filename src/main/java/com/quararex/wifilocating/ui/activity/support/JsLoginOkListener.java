/*
 * Dialog button listener that records its operation in the login's state, then runs bootOperation
 * in the page with the Wi-Fi id and that operation.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.content.DialogInterface;

final class JsLoginOkListener implements DialogInterface.OnClickListener {

    final JsInterfaceWebLogin owner;

    final String operation;

    JsLoginOkListener(final JsInterfaceWebLogin owner, final String operation) {
	this.owner = owner;
	this.operation = operation;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
	owner.operationState.setOperation(operation);
	owner.loadJsString("bootOperation(\"" + owner.wifiId + "\",\"" + operation + "\");");
    }
}
