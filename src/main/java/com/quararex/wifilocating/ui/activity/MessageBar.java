package com.quararex.wifilocating.ui.activity;

import android.view.View;
import android.widget.TextView;

/** The one-line message shown above the Wi-Fi list. */
final class MessageBar {
    private final TextView text;

    MessageBar(TextView text) {
        this.text = text;
    }

    final void show(String message) {
        text.setText(message);
        text.setVisibility(View.VISIBLE);
    }
}
