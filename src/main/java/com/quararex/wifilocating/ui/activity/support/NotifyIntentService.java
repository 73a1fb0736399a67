package com.quararex.wifilocating.ui.activity.support;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.activity.WelcomeActivity;

import java.net.URLEncoder;

/**
 * Runs the two buttons of the Wi-Fi notification: open the app, or search the shown keyword.
 * WifiNotifier hands the keyword and the search URL over in the static fields.
 */
public class NotifyIntentService extends IntentService {

    public static String keyword;

    public static String url;

    public NotifyIntentService() {
        super("NotifyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent next;
        if ("com.quararex.wifilocating.notify.tokeyword".equals(intent.getAction())) {
            // Same form as KeyWordInputActivity's search: <url>=<word>&sn=<dhid>.
            String sn = "&sn=" + GlobalApplication.getInstance().getPreferenceStore().getDhid();
            next = new Intent(Intent.ACTION_VIEW, Uri.parse(url + "=" + URLEncoder.encode(keyword) + sn));
        } else {
            next = new Intent(this, WelcomeActivity.class);
        }
        next.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(next);
    }
}
