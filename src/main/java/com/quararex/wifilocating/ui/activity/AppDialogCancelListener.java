/*
 * Cancel handler for an app's dialog; it dismisses the activity's stored dialog field rather than
 * the DialogInterface argument.
 */
package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;

/** Cancel on an app's dialog: closes it. */
final class AppDialogCancelListener implements DialogInterface.OnClickListener {
    final AppWallActivity activity;

    AppDialogCancelListener(AppWallActivity appwallactivity) {
        activity = appwallactivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dialog.dismiss();
    }
}
