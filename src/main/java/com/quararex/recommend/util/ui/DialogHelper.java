package com.quararex.recommend.util.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Dialogs and toasts, shown on the main thread (the page's bridge calls come from another one).
 */
public final class DialogHelper {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final Activity activity;

    public DialogHelper(Activity activity) {
        this.activity = activity;
    }

    /** Title and message with OK (runs ok) and Cancel. */
    public void showDialog(final String title, final String msg, final DialogInterface.OnClickListener ok) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                        .setPositiveButton(android.R.string.ok, ok)
                        .setNegativeButton(android.R.string.cancel, null).show();
            }
        });
    }

    public static void showToast(final Context context, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** A message alert; a toast where the context is not an activity. */
    public static void show(final Context context, final String msg) {
        if (context instanceof Activity) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context).setMessage(msg)
                            .setPositiveButton(android.R.string.ok, null).show();
                }
            });
        } else {
            showToast(context, msg);
        }
    }
}
