package com.quararex.wifilocating.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class HelpGuideClickListener implements DialogInterface.OnClickListener {
    final WidgetGuideHandler handler;

    HelpGuideClickListener(WidgetGuideHandler guideHandler) {
        super();
        handler = guideHandler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent("android.intent.action.VIEW", Uri
                .parse("http://wifi.example/help/wifiwidget_guide/"));
        // If no app can handle the link, startActivity throws and onGuideOpened below never runs.
        handler.activity.startActivity(i);
        handler.activity.widgetGuide.onGuideOpened();
    }
}
