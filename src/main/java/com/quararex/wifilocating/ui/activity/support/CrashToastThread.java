/*
 * Shows the crash toast on its own thread. Looper.prepare lets a Toast be created there, and loop
 * keeps the thread processing so the toast can appear while the crashing thread sleeps.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.os.Looper;
import android.widget.Toast;

import com.pridato.wifinder17luyouqi.R;

final class CrashToastThread extends Thread {

    final CrashHandler handler;

    CrashToastThread(CrashHandler handler) {
	super();
	this.handler = handler;
    }

    @Override
    public final void run() {
	try {
	    Looper.prepare();
	    Toast.makeText(handler.context, R.string.global_crash_msg,
		    Toast.LENGTH_LONG).show();
	    Looper.loop();
	} catch (Exception ex) {
	    String message = "Error while toast the crash message:"
		    + ex.getMessage();
	}
    }
}
