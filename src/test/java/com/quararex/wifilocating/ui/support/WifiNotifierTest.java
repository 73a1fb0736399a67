/*
 * Tests the ongoing notification posted by WifiNotifier. posted idles the main looper, fetches the
 * notification under the id R.drawable.icon, checks that it is ongoing and inflates its
 * RemoteViews so the text can be read. runButton re-sends a button's PendingIntent to
 * NotifyIntentService, runs the queued intent on the test thread and returns the activity it
 * started. setUp empties the service queue so runButton pops the button's intent first.
 */
package com.quararex.wifilocating.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.activity.WelcomeActivity;
import com.quararex.wifilocating.ui.activity.support.NotifyIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class WifiNotifierTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @org.junit.Before
    public void setUp() {
        shadowOf(app).clearStartedServices();
    }

    private View posted() {
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up by the icon's resource id, which serves as its
        // notification id.
        Notification notification = shadowOf(manager).getNotification(R.drawable.icon);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // apply inflates the RemoteViews into a throwaway FrameLayout parent, giving real views to
        // search.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Runs the intent that a notification button sent to NotifyIntentService. */
    private Intent runButton(String action) throws Exception {
        // FLAG_NO_CREATE returns null when the notification bound no such button, and send on null
        // throws, failing the test.
        PendingIntent.getService(app, 0, new Intent(app, NotifyIntentService.class).setAction(action),
                PendingIntent.FLAG_NO_CREATE).send();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NotifyIntentService.class.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(NotifyIntentService.class, intent).create().handleIntent();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void connectedNotificationSearchesItsKeywordAndOpensTheApp() throws Exception {
        WifiNotifier notifier = new WifiNotifier(app);
        // The search address ends with the k parameter name; the keyword button adds "=", the
        // encoded keyword and "&sn=" with the getDhid value.
        notifier.setKeywords("Night markets", "http://search.example/search.aspx?src=wk001&k");
        notifier.setSsid("Cafe");
        notifier.setConnectState(ConnectState.Connect);
        // notifyAsync hands the work to the main-looper handler, so the notification exists only
        // after posted idles.
        notifier.notifyAsync(new Handler(Looper.getMainLooper()));

        View view = posted();
        assertEquals(app.getString(R.string.wifi_notification_title_connected, "Cafe"),
                ((TextView) view.findViewById(R.id.noti_wifistate_internet_ssid)).getText().toString());
        assertEquals("Night markets", ((TextView) view.findViewById(R.id.noti_wifistate_internet_keyword)).getText().toString());

        Intent search = runButton("com.quararex.wifilocating.notify.tokeyword");
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("http://search.example/search.aspx?src=wk001&k=" + URLEncoder.encode("Night markets", "UTF-8")
                + "&sn=" + GlobalApplication.getInstance().getPreferenceStore().getDhid(), search.getDataString());

        Intent open = runButton("com.quararex.wifilocating.notify.towelcome");
        assertEquals(WelcomeActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void wifiOffShowsOneColumnMessage() {
        WifiNotifier notifier = new WifiNotifier(app);
        notifier.setConnectState(ConnectState.Disable);
        // show posts at once, with no handler, and posted then reads the single-column layout.
        notifier.show();
        View view = posted();
        assertEquals(app.getString(R.string.wifi_notification_wifi_disabled),
                ((TextView) view.findViewById(R.id.noti_wifistate_onecol_msg)).getText().toString());
        notifier.cancel();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel must leave no notification in the manager.
        assertEquals(0, shadowOf(manager).size());
    }
}
