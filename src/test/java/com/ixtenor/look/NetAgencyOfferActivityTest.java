/*
 * Tests the offer wall activity under Robolectric. setUp resets the statics in PointsClient,
 * NetAgencyOfferActivity, NetAgencyOfferHelpService and InstalledApps, marks external storage as
 * mounted and initializes NetAgency with a host activity. openWall goes the app's way in, through
 * NetAgency.showOffers and the activity it starts, then finds the wall's WebView. The tests feed
 * URLs to that WebView's client, download listener and key listener. They then check the started
 * activities and services, toasts, dialogs, preferences and the help service's static lists.
 */
package com.ixtenor.look;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NetAgencyOfferActivityTest {

    private Activity host;
    private ActivityController<NetAgencyOfferActivity> controller;
    private NetAgencyOfferActivity wall;
    private WebView web;

    @Before
    public void setUp() {
        // The host supplies the context for NetAgency's init and records the activity that
        // showOffers starts.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // These statics keep their values between tests, so each is reset to keep the tests
        // independent.
        PointsClient.instance = null;
        PointsClient.totalPoints = 0;
        NetAgencyOfferActivity.setServiceCreated(false);
        NetAgencyOfferHelpService.monitoredApps.clear();
        NetAgencyOfferHelpService.rewardedApps.clear();
        NetAgencyOfferHelpService.downloadedIds.clear();
        NetAgencyOfferHelpService.pendingDownloads.clear();
        InstalledApps.getInstalledPackages().clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NetAgency.initDianleContext(host, "app1");
    }

    /** The app's way in: NetAgency.showOffers(), then the started screen. */
    private void openWall() {
        NetAgency.showOffers();
        openWall(shadowOf(host).getNextStartedActivity());
    }

    private void openWall(Intent intent) {
        controller = Robolectric.buildActivity(NetAgencyOfferActivity.class, intent).setup();
        wall = controller.get();
        // The WebView is assumed to be the first child of the first view inside the content frame,
        // as the activity's layout builds it.
        web = (WebView) ((ViewGroup) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private WebViewClient client() {
        return shadowOf(web).getWebViewClient();
    }

    private boolean click(String url) {
        boolean handled = client().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private Intent nextStarted() {
        return shadowOf(wall).getNextStartedActivity();
    }

    private static boolean toastShown(String text) {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.showedToast(text);
    }

    private int helpServiceStarts() {
        int n = 0;
        // Drains the started-service queue, so each call counts only starts made since the
        // previous call.
        for (Intent i; (i = shadowOf(wall).getNextStartedService()) != null; ) {
            n += NetAgencyOfferHelpService.class.getName().equals(i.getComponent().getClassName()) ? 1 : 0;
        }
        return n;
    }

    private void installLaunchable(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registers a LAUNCHER activity for the package, so the wall can resolve and start it.
        shadowOf(wall.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(wall.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void wallOpensWithTheOfferPage() {
        openWall();
        assertFalse(wall.isFinishing());
        assertNotNull(shadowOf(web).getLastLoadDataWithBaseURL());
        assertEquals("false", new PreferencesStore(wall).getString("is_add_point_just_now", null));
        assertNotNull(NetAgencyOfferActivity.getOfferCallback());
    }

    @Test
    public void returnLinkClosesOrOffersPointsFirst() {
        openWall();
        assertTrue(click("dianjoy:return"));
        assertTrue(wall.isFinishing());

        // With this preference set to "true", the return link opens a dialog instead of finishing.
        // Its positive button keeps the wall open and its negative button closes it.
        new PreferencesStore(host).putString("is_show_money_key", "true");
        openWall();
        assertTrue(click("dianjoy:return"));
        assertFalse(wall.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("免费下载应用就可以获得积分，您不再看看吗?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(wall.isFinishing());
        click("dianjoy:return");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wall.isFinishing());

        // a wall reopened at a page from its download notification closes without the offer
        openWall(new Intent(host, NetAgencyOfferActivity.class).putExtra("currentPageUrl", "http://offers.example/p"));
        assertEquals("http://offers.example/p", shadowOf(web).getLastLoadedUrl());
        click("dianjoy:return");
        assertTrue(wall.isFinishing());
    }

    @Test
    public void dialLinkSdCardCheckAndHelpServiceStart() {
        openWall();
        // The number after the semicolon becomes a tel: URI in a VIEW intent.
        assertTrue(click("wtai://wp/mc;10086"));
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        // With no storage mounted, the list link is handled with a toast and the help service is
        // not started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertTrue(click("http://offers.example/list.php"));
        assertTrue(toastShown("无SD卡！"));
        assertEquals(0, helpServiceStarts());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted, the link is left to the WebView. The two list clicks together
        // start the help service only once.
        assertFalse(click("http://offers.example/list.php"));
        click("http://offers.example/list2.php");
        assertEquals(1, helpServiceStarts());

        // Each package in the comma-separated setups parameter is added to InstalledApps.
        client().onPageStarted(web, "http://offers.example/list.php?setups=com.a,com.b", null);
        assertTrue(InstalledApps.getInstalledPackages().contains("com.b"));
    }

    @Test
    public void backKeyGoesBackInThePage() {
        openWall();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // the WebView's own key listener, as the view calls it
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(web, "mListenerInfo"), "mOnKeyListener");
        // With no history the back key is not consumed. Once the page can go back, it is consumed
        // and goBack runs once.
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        shadowOf(web).setCanGoBack(true);
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void loadErrorShowsRetryViewWithBackAndSettings() {
        openWall();
        client().onReceivedError(web, -2, "offline", "http://offers.example/");
        assertEquals(View.INVISIBLE, web.getVisibility());
        ViewGroup root = (ViewGroup) web.getParent();
        // The error view adds children to the WebView's parent: the message at index 2, a button
        // that closes the wall at 3 and a wireless-settings button at 4.
        TextView text = (TextView) root.getChildAt(2);
        assertEquals("网络连接失败，请查看网络设置!", text.getText().toString());
        ((Button) root.getChildAt(4)).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        ((Button) root.getChildAt(3)).performClick();
        assertTrue(wall.isFinishing());
    }

    @Test
    public void reloadOnReturnAfterALoadErrorShowsThePageAgain() {
        openWall();
        ViewGroup root = (ViewGroup) web.getParent();
        client().onReceivedError(web, -2, "offline", "http://offers.example/");
        // A restart shows the WebView again. A second error reuses the error views, so the parent
        // still has 5 children.
        controller.pause().stop().restart();
        assertEquals(View.VISIBLE, web.getVisibility());
        client().onReceivedError(web, -2, "offline", "http://offers.example/");
        assertEquals(5, root.getChildCount());
    }

    @Test
    public void downloadLinkQueuesOnceThenInstallsTheFile() throws Exception {
        File dir = Files.createTempDirectory("offers").toFile();
        Files.write(new File(dir, "download.php").toPath(), new byte[] {1, 2, 3});
        // A local file stands in for the download URL. Its query gives the package, ad id 7 and an
        // active time of 30, which the toasts and the install path use.
        String link = "file:" + dir + "/download.php?pack_name=com.z&ad_id=7&active_time=30&down=0&add_kj=0"
                + "&ad_name=%E6%B8%B8%E6%88%8F&setup_tips=00&befour_tips=00&cate=x";
        openWall();
        // The link is not overridden; the download listener queues it, records ad id 7 and adds a
        // pending download for com.z.
        assertFalse(click(link));
        shadowOf(web).getDownloadListener().onDownloadStart(link, "ua", "", "application/octet-stream", 3);
        assertTrue(NetAgencyOfferHelpService.downloadedIds.contains("7"));
        assertEquals("com.z", NetAgencyOfferHelpService.pendingDownloads.get(0).packageName);
        // tapped again while queued: the download starts only when the main looper runs
        shadowOf(web).getDownloadListener().onDownloadStart(link, "ua", "", "application/octet-stream", 3);
        assertTrue(toastShown("游戏已加入下载队列...请稍候..."));
        assertTrue(toastShown("游戏 已加入下载任务中或已下载完成！"));

        Intent install = null;
        // Polls for up to 100 × 50 ms, about 5 s, idling the main looper each time until the
        // install intent appears.
        for (int i = 0; i < 100 && install == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            install = nextStarted();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at an APK named after the package, in a download directory.
        assertTrue(install.getData().getPath().endsWith("/download/com.z.apk"));
        assertTrue(toastShown("温馨提示：请安装游戏，然后体验30秒以获得积分！ "));
    }

    @Test
    public void installedAppsAreMonitoredAndLaunched() {
        openWall();
        installLaunchable("com.y");
        // A seconds.php link for an installed package adds a monitored app with sign-in step 5 and
        // this link as its sign-in URL. It shows the sign-in toast and launches the package.
        click("http://offers.example/seconds.php?name_pack=com.y&ad_id=9&ad_name=Y");
        DownedApp signIn = NetAgencyOfferHelpService.monitoredApps.get(0);
        assertEquals(5, signIn.addPointStepSignIn);
        assertTrue(signIn.signInUrl.contains("seconds.php"));
        assertTrue(toastShown("使用Y30秒获得签到奖励"));
        assertEquals("com.y", nextStarted().getComponent().getPackageName());

        installLaunchable("com.w");
        click("http://offers.example/download.php?pack_name=com.w&ad_id=3&ad_name=W");
        // A download.php link for an installed package launches it without adding a monitor at
        // first.
        assertEquals(1, NetAgencyOfferHelpService.monitoredApps.size());
        assertEquals("com.w", nextStarted().getComponent().getPackageName());
        // Once setups lists com.w, the next two clicks add only one monitored entry for it.
        client().onPageStarted(web, "http://offers.example/list.php?setups=com.w", null);
        click("http://offers.example/download.php?pack_name=com.w&ad_id=3&ad_name=W");
        click("http://offers.example/download.php?pack_name=com.w&ad_id=3&ad_name=W");
        assertEquals(2, NetAgencyOfferHelpService.monitoredApps.size());
        assertEquals("com.w", NetAgencyOfferHelpService.monitoredApps.get(1).packageName);
    }

    @Test
    public void returningToTheWallShowsRewardNoticesAndReloads() {
        openWall();
        DownedApp done = new DownedApp(wall, "com.d", "1", "u", 30, "0", "0");
        done.zhName = "D";
        done.addPointStep = 1;
        DownedApp register = new DownedApp(wall, "com.r", "2", "u", 30, "0", "0");
        register.zhName = "R";
        register.efficacyUseType = "注册";
        // Differs from done only in its sixth argument, "1", and is expected to produce no toast.
        DownedApp noNotice = new DownedApp(wall, "com.n", "3", "u", 30, "1", "0");
        noNotice.zhName = "N";
        NetAgencyOfferHelpService.rewardedApps.add(done);
        NetAgencyOfferHelpService.rewardedApps.add(register);
        NetAgencyOfferHelpService.rewardedApps.add(noNotice);
        // On restart the wall goes through rewardedApps. done gets a success toast and its
        // addPointStep moves from 1 to 2. register, with efficacyUseType set, gets a reminder. The
        // toast count of 2 shows noNotice got none.
        controller.pause().stop().restart();
        assertTrue(toastShown("D加分成功！"));
        assertEquals(2, done.addPointStep);
        assertTrue(ShadowToast.showedToast("温馨提示：R试用未完成，请点击R注册以获得积分！ "));
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
