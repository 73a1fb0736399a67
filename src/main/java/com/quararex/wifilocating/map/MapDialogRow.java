package com.quararex.wifilocating.map;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A label/value row of the AP info dialogs of both map flavours. */
public final class MapDialogRow {
    private MapDialogRow() {
    }

    public static void add(LinearLayout content, String label, String value) {
        Context context = content.getContext();
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.TOP);
        TextView labelView = new TextView(context);
        labelView.setLayoutParams(textParams);
        labelView.setTextSize(15.0F);
        labelView.setTextColor(Color.argb(255, 255, 255, 255));
        labelView.setText(label);
        TextView valueView = new TextView(context);
        valueView.setLayoutParams(textParams);
        valueView.setTextSize(15.0F);
        valueView.setTextColor(Color.argb(255, 255, 255, 255));
        valueView.setSingleLine(false);
        valueView.setText(value);
        row.addView(labelView);
        row.addView(valueView);
        content.addView(row);
    }
}
