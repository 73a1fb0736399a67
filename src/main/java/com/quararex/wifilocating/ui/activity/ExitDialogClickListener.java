package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.pridato.wifinder17luyouqi.R;

/** OK in the exit dialog: keeps "don't remind me again" and leaves the home screen. */
final class ExitDialogClickListener implements DialogInterface.OnClickListener {
    final HomeActivity activity;
    final View view;

    ExitDialogClickListener(HomeActivity homeActivity, View dialogView) {
        activity = homeActivity;
        view = dialogView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (((CheckBox) view.findViewById(R.id.dlg_exit_from_home_cb_noremind)).isChecked()) {
            activity.config.clearExitFromHomeDialogRemindNeeded();
        }
        activity.finish();
    }
}
