package com.quararex.wifilocating.ui.activity.support;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.quararex.wifilocating.ui.activity.PendingActivity;
import com.quararex.wifilocating.ui.support.search.SearchWidget;
import com.quararex.wifilocating.ui.support.search.SearchWidgetViews;
import com.quararex.wifilocating.ui.support.search.WifiWidget;

/**
 * Runs the search widget's clicks and requests off the main thread. Each action rebuilds the whole
 * widget, because updateAppWidget replaces all of its views.
 */
public class TransitionIntentService extends IntentService {

    public TransitionIntentService() {
        super("TransitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if ("action.appwidget.request.keywords".equals(action) && SearchWidget.shouldRequest(context)) {
            SearchWidget.fetchHotWords(context);
        }
        SearchWidgetViews widget = new SearchWidgetViews(context);
        // The refresh button shows the next words; every other action redraws the current ones.
        widget.refresh("transition.intentservice.appwidget.clickrefresh".equals(action));
        if ("transition.intentservice.appwidget.WiFiSwitch".equals(action)) {
            WifiWidget.toggleWifi(widget);
        } else if ("transition.intentservice.appwidget.GPRSSwitch".equals(action)) {
            WifiWidget.toggleGprs(widget);
        } else if ("transition.intentservice.appwidget.GPRSConfig".equals(action)) {
            Intent setting = new Intent(context, PendingActivity.class);
            setting.putExtra("operation", "setmobile");
            setting.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(setting);
        } else if (action != null && action.startsWith("transition.intentservice.appwidget.clicktext")) {
            // The intent data is the full search URL of the tapped word.
            Intent search = new Intent(Intent.ACTION_VIEW, intent.getData());
            search.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(search);
        }
        widget.updateWidget();
    }
}
