/*
 * Runnable that opens DialogActivity with dialog id 2 from the handler's service; the new-task
 * flag is required because the start comes from a service, not from an activity.
 */
package com.quararex.wifilocating.service;

import android.content.Intent;

import com.quararex.wifilocating.ui.activity.DialogActivity;

final class DialogLaunchRunnable
    implements Runnable
{

    DialogLaunchRunnable(ZeroApCloseHandler zeroapclosehandler)
    {
        handler = zeroapclosehandler;
    }

    @Override
    public final void run()
    {
        Intent intent = new Intent(handler.stickyService, DialogActivity.class);
        intent.putExtra("extra_dialog_id", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        handler.stickyService.startActivity(intent);
    }

    final ZeroApCloseHandler handler;
}
