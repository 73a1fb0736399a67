/*
 * Stand-in for an internal part of the ad SDK (outside code, not rebuilt): the window of an expanded ad (a Dialog). Its close callback runs
 * when the window is dismissed.
 */
package cn.dorvemex.android.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;

final class ExpandBuilder {
    private final Dialog dialog;
    private int width = -1;
    private int height = -1;

    ExpandBuilder(Context context) {
        dialog = new Dialog(context);
    }

    /** Pixels; -1 fills the window. */
    ExpandBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    ExpandBuilder setDefaults() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        return this;
    }

    /** A Gravity value; 0 keeps the window centred. */
    ExpandBuilder setStyle(int gravity) {
        if (gravity != 0) {
            dialog.getWindow().setGravity(gravity);
        }
        return this;
    }

    ExpandBuilder setCloseCallback(final ExpandCloseCallback callback) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onClose();
            }
        });
        return this;
    }

    void show(PageView page) {
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        dialog.setContentView(page, new ViewGroup.LayoutParams(width, height));
        dialog.show();
    }

    void dismiss() {
        dialog.dismiss();
    }
}
