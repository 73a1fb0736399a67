/*
 * Connects a portal login page to the user: the page calls a show method, which builds a dialog
 * with a shared Cancel button and an OK listener that carries the operation, keys and values, then
 * posts the dialog to the view's thread. The page reads results back through getData and
 * getOperation, and loadJsString runs script in the same web view.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.app.AlertDialog;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import com.pridato.wifinder17luyouqi.R;

import org.json.JSONObject;

/**
 * What a login page calls as "WebLogin": it asks the user through dialogs, keeps the answers
 * (getData) and the chosen operation (getOperation), and boots the page's next operation.
 */
public final class JsInterfaceWebLogin {

    /**
     * Holds the last operation set; getOperation returns null until setOperation is called.
     */
    static final class OperationState {
	String operation;

	void setOperation(String operation) {
	    this.operation = operation;
	}
    }

    final FakeRedirectWebView webView;

    final String wifiId;

    /**
     * getData serializes this afresh on each call, so the page sees its current contents.
     */
    final JSONObject jsonData = new JSONObject();

    final OperationState operationState = new OperationState();

    JsInterfaceWebLogin(FakeRedirectWebView webView, String wifiId) {
	this.webView = webView;
	this.wifiId = wifiId;
    }

    void loadJsString(String js) {
	// The javascript: scheme runs the text as script in the loaded page instead of navigating
	// away.
	webView.loadUrl("javascript:" + js);
    }

    @JavascriptInterface
    public String getData() {
	return jsonData.toString();
    }

    @JavascriptInterface
    public String getOperation() {
	return operationState.operation;
    }

    @JavascriptInterface
    public void showDialogEdit(String title, String key, String operation, String hint) {
	// The OK listener is handed this field together with the title, key, operation and hint.
	EditText input = new EditText(webView.getContext());
	input.setHint(hint);
	show(dialog(title).setView(input)
		.setPositiveButton(R.string.btn_ok, new JsLoginEditListener(this, input, title, key, operation, hint)));
    }

    @JavascriptInterface
    public void showDialogConfirm(String title, String message, String operation) {
	show(dialog(title).setMessage(message).setPositiveButton(R.string.btn_ok, new JsLoginOkListener(this, operation)));
    }

    @JavascriptInterface
    public void showDialogMultiField(String title, String message, String key1, String value1, String key2,
	    String value2, String operation) {
	show(dialog(title).setMessage(message).setPositiveButton(R.string.btn_ok,
		new JsLoginMultiFieldListener(this, key1, value1, key2, value2, operation)));
    }

    private AlertDialog.Builder dialog(String title) {
	// Each dialog gets the same Cancel button, whose listener is given the operation "cancel".
	return new AlertDialog.Builder(webView.getContext()).setTitle(title)
		.setNegativeButton(R.string.btn_cancel, new JsLoginCancelListener(this, "cancel"));
    }

    /** A page calls in on its own thread; dialogs show on the view's. */
    private void show(final AlertDialog.Builder builder) {
	webView.post(new Runnable() {
	    @Override
	    public void run() {
		builder.show();
	    }
	});
    }
}
