/*
 * Cancel button of the version-check progress dialog; it calls cancel(true) on the activity's
 * checkVersionTask, which must already be set when the dialog shows.
 */
package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

/** Cancel on the version-check spinner: stops the check. */
final class CancelTaskClickListener implements DialogInterface.OnClickListener {
    final MoreActivity activity;

    CancelTaskClickListener(MoreActivity moreactivity) {
        activity = moreactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.checkVersionTask.cancel(true);
    }
}
