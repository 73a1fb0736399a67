/*
 * Stand-in for a part of the points/offer-wall SDK (outside code, not rebuilt): shows a toast again and again for a number of seconds through the
 * wall's handler (message 7, the text under "toast").
 */
package com.ixtenor.look;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ToastTimer {
    /** A long toast stays about 3.5 s. */
    private static final int TOAST_MS = 3000;
    private final Handler handler;

    ToastTimer(android.content.Context context, Handler handler) {
        this.handler = handler;
    }

    void showRepeatingToast(String text, int seconds) {
        for (int ms = 0; ms < seconds * 1000; ms += TOAST_MS) {
            Bundle b = new Bundle();
            b.putString("toast", text);
            Message msg = handler.obtainMessage(7);
            msg.setData(b);
            handler.sendMessageDelayed(msg, ms);
        }
    }
}
