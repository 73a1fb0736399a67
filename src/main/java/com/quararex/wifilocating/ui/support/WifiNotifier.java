/*
 * Builds and shows one ongoing, non-clearable notification that reflects Wi-Fi state. Callers set
 * the state, SSID and keyword, or call loadKeywords to take them from SearchKeywordStore, and then
 * call show or notifyAsync. Both rebuild the RemoteViews from the current fields and post under
 * the id R.drawable.icon, so each call replaces the previous notification. Disable and Enable use
 * a one-column layout that opens WelcomeActivity, while Connect and Internet use a two-column
 * layout whose buttons go to NotifyIntentService. getInstance returns the last notifier whose
 * content was built.
 */
package com.quararex.wifilocating.ui.support;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.netutil.InternetCheckResult;
import com.quararex.wifilocating.netutil.StringUtils;
import com.quararex.wifilocating.ui.activity.WelcomeActivity;
import com.quararex.wifilocating.ui.activity.support.NotifyIntentService;
import com.quararex.wifilocating.ui.support.search.SearchKeywordStore;

public final class WifiNotifier {

    private Context              context;
    private ConnectState         state;
    private String               ssid;
    private String               keyword;
    private String               searchUrl;
    NotificationManager          notificationManager;
    Notification                 notification;
    private Runnable             notifyTask = new NotifyRunnable(this);
    /**
     * Assigned in updateContent rather than the constructor, so getInstance returns null until
     * show or notifyAsync has run once.
     */
    private static WifiNotifier  instance;

    public WifiNotifier(Context context) {
        // Holds the application context, which outlives any activity that creates the notifier.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.ic_notification_dis;
        // Ongoing plus no-clear keeps the notification from being swiped or cleared by the user;
        // only cancel removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.when = 0;
        // Starts in Disable, so a show before any setConnectState renders the Wi-Fi-disabled view.
        state = ConnectState.Disable;
    }

    public final static WifiNotifier getInstance() {
        return instance;
    }

    /**
     * wifiIcon 0 selects the disabled text and icon and 1 the not-connected ones; any other value
     * leaves the text empty and the layout's default image.
     */
    private void buildStateView(int wifiIcon) {
        RemoteViews notifyView = new RemoteViews(this.context.getPackageName(), R.layout.noti_wifistate_onecol);
        CharSequence textToShow = "";
        switch (wifiIcon) {
        case 0:
            textToShow = context.getText(R.string.wifi_notification_wifi_disabled);
            notifyView.setImageViewResource(R.id.noti_wifistate_onecol_icon, R.drawable.ic_wifi_conn_stat_no);
            break;
        case 1:
            textToShow = context.getText(R.string.wifi_notification_wifi_noconnect);
            notifyView.setImageViewResource(R.id.noti_wifistate_onecol_icon, R.drawable.ic_wifi_conn_stat_ok);
            break;
        }
        notifyView.setTextViewText(R.id.noti_wifistate_onecol_msg, textToShow);
        this.notification.contentView = notifyView;

        Intent appIntent = new Intent(this.context, WelcomeActivity.class);
        // Request code 0 and flags 0 mean that repeated builds get back the same matching
        // PendingIntent.
        PendingIntent appPendingIndent = PendingIntent.getActivity(this.context, 0, appIntent, 0);
        this.notification.contentIntent = appPendingIndent;
        // Resets the status-bar icon to the disabled one, overriding what updateIcon set.
        this.notification.icon = R.drawable.ic_notification_dis;
    }

    private void updateContent() {
        switch (this.state) {
        case Disable:
        case Enable:
            // Disable maps to 0 and Enable to 1.
            final int wifiIcon = state == ConnectState.Disable ? 0 : 1;
            buildStateView(wifiIcon);
            break;
        case Connect:
        case Internet:
            buildConnectedView();
            break;
        }
        // instance points here only after content has been built.
        instance = this;
    }

    private void buildConnectedView() {
        RemoteViews notifyView = new RemoteViews(this.context.getPackageName(), R.layout.noti_wifistate_twocol);
        // An empty SSID formats the title with an empty string in place of the name.
        final String ssidText = StringUtils.isEmpty(ssid)? String.format(context.getString(R.string.wifi_notification_title_connected), "") : String.format(context.getString(R.string.wifi_notification_title_connected), ssid);
        String keywordText;
        if(StringUtils.isEmpty(keyword)){
            keywordText = context.getString(R.string.wifi_notification_wifi_word_getting);
            // NotifyIntentService reads these statics when a button fires, so they are refreshed
            // on every build.
            NotifyIntentService.keyword = "";
        }else{
            keywordText = keyword;
            NotifyIntentService.keyword = keyword;
        }
        NotifyIntentService.url = searchUrl;
        notifyView.setTextViewText(R.id.noti_wifistate_internet_ssid, ssidText);
        notifyView.setTextViewText(R.id.noti_wifistate_internet_keyword, keywordText);
        
        Intent leftIntent = new Intent(context, NotifyIntentService.class);
        leftIntent.setAction("com.quararex.wifilocating.notify.towelcome");
        // Both services share request code 0 but differ in action, so they stay distinct
        // PendingIntents.
        PendingIntent pendingIntentLeft = PendingIntent.getService(context, 0, leftIntent, 0);
        notifyView.setOnClickPendingIntent(R.id.noti_wifistate_btn_left, pendingIntentLeft);
        
        Intent rightIntent = new Intent(context, NotifyIntentService.class);
        rightIntent.setAction("com.quararex.wifilocating.notify.tokeyword");
        PendingIntent pendingIntentRight = PendingIntent.getService(context, 0, rightIntent, 0);
        notifyView.setOnClickPendingIntent(R.id.noti_wifistate_btn_right, pendingIntentRight);
        this.notification.contentView = notifyView;
    }

    /**
     * Content is built on the calling thread and only the notify is posted; the notification
     * object is shared, so a rebuild before the post runs changes what gets shown.
     */
    public final void notifyAsync(Handler handler) {
        updateContent();
        handler.post(notifyTask);
    }
    
    /**
     * The icon shows at the next show or notifyAsync; connected layouts keep it, but the Disable
     * and Enable build resets it to the disabled icon.
     */
    public final void updateIcon(InternetCheckResult icr){

        if (icr != null
                && icr.isInternetAccessible()
                && !icr.isRedirected()) {
            notification.icon = R.drawable.ic_notification;
        }else{
            notification.icon = R.drawable.ic_notification_dis;
        }
    }

    public final void setConnectState(ConnectState state) {
        this.state = state;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public final void setKeywords(String keyword, String url) {
        this.keyword = keyword;
        this.searchUrl = url;
    }

    /**
     * The search URL is the last element of the array from SearchKeywordStore.loadKeywords, so
     * that array must not be empty.
     */
    public final void loadKeywords() {
        String newKeyword = SearchKeywordStore.randomKeyword(this.context.getApplicationContext());
        String[] keywords = SearchKeywordStore.loadKeywords(this.context.getApplicationContext());
        String newUrl = keywords[keywords.length - 1];
        this.keyword = newKeyword;
        this.searchUrl = newUrl;
    }

    public final void cancel() {
        // Same id as show and NotifyRunnable, so this removes the notification they posted.
        notificationManager.cancel(R.drawable.icon);
    }

    public final void show() {
        updateContent();
        // Notifies at once on the calling thread, unlike notifyAsync.
        notificationManager.notify(R.drawable.icon, notification);
    }

}
