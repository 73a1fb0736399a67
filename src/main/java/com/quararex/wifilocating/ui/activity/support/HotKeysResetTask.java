/*
 * Runs on the handler after hot words are fetched. It moves the widget back to the first word and
 * broadcasts the widget hot-keys action.
 */
package com.quararex.wifilocating.ui.activity.support;

import android.content.Intent;

final class HotKeysResetTask implements Runnable {

    final HotWordsCallback owner;

    HotKeysResetTask(final HotWordsCallback owner) {
	this.owner = owner;
    }

    @Override
    public final void run() {
	DeskWidgetHelper.hotKeyIndex = 0;
	Intent hotKeys = new Intent();
	hotKeys.setAction("com.quararex.wifilocating.action.WidgetHotKeys");
	owner.context.sendBroadcast(hotKeys);
    }
}
