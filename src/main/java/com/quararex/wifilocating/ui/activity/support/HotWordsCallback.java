/*
 * Called when a hot-word fetch finishes; it posts a HotKeysResetTask to the given handler, so the
 * reset and the broadcast run on that handler's thread.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.content.Context;
import android.os.Handler;

import com.quararex.wifilocating.ui.support.OnFetchCallback;

final class HotWordsCallback implements OnFetchCallback {

    final Handler handler;

    final Context context;

    HotWordsCallback(final Handler handler, final Context context) {
	this.handler = handler;
	this.context = context;
    }

    @Override
    public final void onFetched() {
	handler.post(new HotKeysResetTask(this));
    }
}
