/*
 * Walks through the recommendation feature by the routes the app uses: opening it from the host,
 * the HTML list and detail pages through the AppSDK JavaScript bridge, downloading, installing and
 * resuming, the native list, and the background service and alarm. Shared setup, screen launching
 * and polling come from RecommendTestBase. RecommendServer serves the app list and apk files and
 * collects reports and logs. Progress is read from the DownloadTask records that AppManager holds.
 * Status 4 is awaited as finished, 3 marks a failed download, and 2 and 5 are seen while a
 * download runs or starts again.
 */
package com.quararex.recommend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.api.RecommendService;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.js.AppSDK;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.ui.HtmlAppDetailActivity;
import com.quararex.recommend.ui.HtmlAppListActivity;
import com.quararex.recommend.util.common.PrefsHelper;
import com.quararex.wifilocating.ui.activity.support.RecommendLauncher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import standin.RecommendServer;

/** Each job of the recommendation part, reached the way the app reaches it. */
@RunWith(RobolectricTestRunner.class)
public class RecommendFlowTest extends RecommendTestBase {

    /** The apk bytes the stand-in serves for a package. */
    static byte[] apk(String pkg, int versionCode, int size) {
        // The seed line is repeated and cut to the requested size, so the bytes depend only on
        // package, version code and size. Tests rebuild the expected file with the same call; for
        // example, 64 * 1024 repeats the seed until 65536 bytes.
        byte[] seed = ("PK-apk " + pkg + " " + versionCode + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[size];
        for (int i = 0; i < size; i++)
            apk[i] = seed[i % seed.length];
        return apk;
    }

    static AppSDK bridge(HtmlAppListActivity list) {
        // The page's JavaScript interface registered under the name AppSDK, which the tests call
        // as the page would.
        return (AppSDK) shadowOf(list.getWebView()).getJavascriptInterface("AppSDK");
    }

    static DownloadTask record(String appId) {
        // Looked up fresh on each call, so polling sees the current record, which is null until
        // the download is queued.
        return AppManager.findDownloadTask(appId);
    }

    @Test
    public void hostButtonStartsSdkServiceAndHtmlList() {
        Activity host = show(Activity.class, null);
        // Opening from the host initialises the SDK, starts the service's cache task and schedules
        // an alarm before it starts the HTML list.
        RecommendLauncher.openRecommend(host);
        assertTrue(RecommendAPI.bInit);
        assertEquals("wifinder", AppManager.getInstance().getAppId());
        assertNotNull(RecommendService.cacheTask);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        assertNotNull(alarms.getNextScheduledAlarm());
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HtmlAppListActivity.class.getName(), next.getComponent().getClassName());
        HtmlAppListActivity list = show(HtmlAppListActivity.class, next);
        assertEquals(HtmlAppListActivity.LIST_PAGE, shadowOf(list.getWebView()).getLastLoadedUrl());
        assertNotNull(bridge(list));
    }

    @Test
    public void listPageDownloadsAnAppThenInstallsIt() throws Exception {
        HtmlAppListActivity list = openFromHostScreen();
        AppSDK sdk = bridge(list);
        // The page data must list at least three apps, the same number AppManager loaded.
        int listed = new JSONObject(sdk.getListData()).getJSONArray("apps").length();
        assertTrue(listed >= 3);
        assertEquals(listed, AppManager.getInstance().getAppList().size());
        // onListReady posts to the main thread, so the looper is idled before the test checks that
        // the web view became visible.
        sdk.onListReady();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, list.getWebView().getVisibility());

        sdk.downloadApk("1002", 1);
        runUntil(() -> record("1002") != null && record("1002").status == 4);
        // The saved file must equal what the server serves for com.example.weather version 7,
        // which is 64 KiB.
        assertArrayEquals(apk("com.example.weather", 7, 64 * 1024), Files.readAllBytes(new File(record("1002").filePath).toPath()));
        runUntil(() -> String.valueOf(shadowOf(list.getWebView()).getLastLoadedUrl()).contains("setAppStatus"));
        // The page is told status 3 for the package, the same value notifyStatus returns for
        // version 7 once its file is downloaded.
        assertEquals("javascript:WebJS.setAppStatus('com.example.weather',3)", shadowOf(list.getWebView()).getLastLoadedUrl());
        // The server also receives a report for reco r1002 with result 1.
        runUntil(() -> RecommendServer.REPORTS.stream().anyMatch(r -> "r1002".equals(r.get("appreco")) && "1".equals(r.get("result"))));
        assertEquals(3, sdk.notifyStatus("com.example.weather", 7));

        // Asking again for an app whose file is complete starts the package installer on that file
        // instead of downloading.
        sdk.downloadApk("1002", 1);
        Intent install = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(record("1002").filePath, install.getData().getPath());
    }

    @Test
    public void listPageOpensDetailPageWithItsData() throws Exception {
        HtmlAppListActivity list = openFromHostScreen();
        AppSDK sdk = bridge(list);
        sdk.getListData();
        sdk.openDetail("1001", "Notes", "list");
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals("1001", next.getStringExtra("appid"));
        assertEquals("Notes", next.getStringExtra("appname"));
        assertEquals("list", next.getStringExtra("from"));
        HtmlAppDetailActivity detail = show(HtmlAppDetailActivity.class, next);
        String url = shadowOf(detail.getWebView()).getLastLoadedUrl();
        // The detail URL carries the host's app id and the app's reco id r1001.
        assertTrue(url, url.startsWith("http://recommend.example/html5/appdetail.html?appid=wifinder&appreco=r1001&"));
        AppSDK detailSdk = (AppSDK) shadowOf(detail.getWebView()).getJavascriptInterface("AppSDK");
        JSONObject d = new JSONObject(detailSdk.getDetailData("r1001")).getJSONObject("AppDataDetail");
        assertEquals("com.example.notes", d.getString("pkg"));
        assertEquals(12, d.getInt("versioncode"));
    }

    @Test
    public void offWifiThePageAsksBeforeDownloading() {
        HtmlAppListActivity list = openFromHostScreen();
        AppSDK sdk = bridge(list);
        sdk.getListData();
        // Off WiFi the download waits for the user to confirm in a dialog, so no task exists yet.
        setWifi(false);
        sdk.downloadApk("1003", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, record("1003"));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("当前网络不是WiFi，确定要下载吗", shadowOf(dialog).getMessage().toString());
        // Confirming starts the download, which then runs to status 4.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> record("1003") != null && record("1003").status == 4);
    }

    @Test
    public void nativeListButtonDownloadsAndRedownloadsADamagedFile() throws Exception {
        // The native list needs init first and fills in the background, so the test waits for at
        // least three apps.
        RecommendAPI.init(show(Activity.class, null), "wifinder", "official");
        AppListActivity screen = show(AppListActivity.class, null);
        runUntil(() -> AppManager.getInstance().getAppList().size() >= 3);
        ListView listView = findList(screen);
        // populateItems makes the ListView create its rows; the button is the second child of each
        // row's layout.
        shadowOf(listView).populateItems();
        Button button = (Button) ((LinearLayout) listView.getChildAt(0)).getChildAt(1);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        runUntil(() -> record("1001") != null && record("1001").status == 4);
        shadowOf(listView).populateItems();
        button = (Button) ((LinearLayout) listView.getChildAt(0)).getChildAt(1);
        // After a finished download, the same button shows the install label.
        assertEquals("安装", button.getText().toString());

        // Cutting the file to 1000 bytes makes its size wrong, and the next click reports it as
        // damaged.
        try (RandomAccessFile f = new RandomAccessFile(record("1001").filePath, "rw")) {
            f.setLength(1000);
        }
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("文件已经被损坏，是否要重新下载?", shadowOf(dialog).getMessage().toString());
        // Confirming downloads the file again: the status is 5 at once, then 4 when the full 48
        // KiB file is back.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, record("1001").status);
        runUntil(() -> record("1001").status == 4);
        assertEquals(48 * 1024, new File(record("1001").filePath).length());
        // With the file whole again, a click starts the installer's view intent.
        button.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
    }

    static ListView findList(Activity screen) {
        // Expects the content root to be a LinearLayout whose second child is the list.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (ListView) root.getChildAt(1);
    }

    @Test
    public void keepAliveCheckResumesAnInterruptedDownloadFromWhereItStopped() throws Exception {
        HtmlAppListActivity list = openFromHostScreen();
        bridge(list).getListData();
        byte[] full = apk("com.example.reader", 3, 32 * 1024);
        bridge(list).downloadApk("1003", 1);
        DownloadTask task = record("1003");
        // the process stopped the download half-way: 10000 bytes on disk, still marked downloading
        task.pending = false;
        task.status = 2;
        new File(task.filePath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(task.filePath)) {
            out.write(Arrays.copyOf(full, 10000));
        }
        // Moving the main looper forward 61 seconds lets the keep-alive check run and find the
        // stalled task.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Right after the check, the task may be restarting, downloading or already finished.
        assertTrue(task.status == 5 || task.status == 2 || task.status == 4);
        runUntil(() -> task.status == 4);
        // The final file must equal the full 32 KiB apk, not the 10000 bytes written earlier with
        // the full file appended.
        assertArrayEquals(full, Files.readAllBytes(new File(task.filePath).toPath()));
    }

    @Test
    public void backgroundServiceUploadsLogsAndAppsAndPostsTheDaysNotice() throws Exception {
        HtmlAppListActivity list = openFromHostScreen();
        bridge(list).getListData();
        // Within six hours of looper time, the action log upload must carry the page's action and
        // the list activity's own entry.
        bridge(list).notifyAction("list_shown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(6));
        runUntil(() -> RecommendServer.ACTION_LOG.stream().anyMatch(l -> l.contains("list_shown")));
        assertTrue(RecommendServer.ACTION_LOG.stream().anyMatch(l -> l.contains("into_html_listActivity")));

        // Another 18 hours, a full day in all, brings the daily jobs. They write the two record
        // files, upload the installed apps including this one, save the package names and post the
        // notice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(18));
        runUntil(() -> new File("/sdcard/example/rmd/file/tj.rc").exists() && new File("/sdcard/example/rmd/file/nj.rc").exists());
        assertTrue(RecommendServer.INSTALLED.stream().anyMatch(l -> l.startsWith(app.getPackageName() + " ")));
        // The saved names start in the server's list order, joined by |.
        runUntil(() -> PrefsHelper.getString(app, "recommend_pref", "s_apppkg_names")
                .startsWith("com.example.notes|com.example.weather|com.example.reader"));
        runUntil(() -> notice() != null);
        assertEquals("新应用推荐", notice().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void alarmRunsTheDaysNoticeAndRetriesFailedDownloads() {
        HtmlAppListActivity list = openFromHostScreen();
        bridge(list).getListData();
        bridge(list).downloadApk("1002", 1);
        DownloadTask failed = record("1002");
        // Forcing the task into the failed status 3 gives the alarm's retry something to pick up.
        failed.pending = false;
        failed.status = 3;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The intent is taken from the scheduled alarm's PendingIntent and broadcast by hand, as
        // if the alarm had fired.
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(fired);
        runUntil(() -> notice() != null);
        // The notice opens the HTML detail page.
        Intent open = shadowOf(notice().contentIntent).getSavedIntent();
        assertEquals(HtmlAppDetailActivity.class.getName(), open.getComponent().getClassName());
        // Another 61 seconds lets the retry run, and the failed download must end at status 4.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runUntil(() -> failed.status == 4);
    }

    private Notification notice() {
        // Finds the notice by its title, returning null until one has been posted.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        for (Notification n : all)
            if ("新应用推荐".equals(n.extras.getString(Notification.EXTRA_TITLE)))
                return n;
        return null;
    }
}
