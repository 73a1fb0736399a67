/*
 * Checks the rules and error paths under the recommendation feature. These include init
 * validation, refusing a duplicate download, page data expiry, marking new apps, caching detail
 * data, failed and already-complete downloads, reporting install changes, host ids in requests,
 * the fallback list screen, stopping the service, encoding the user key, and how HttpRequester
 * handles a resume, a multipart upload and a missing context. Most tests start from openList,
 * which loads the server's apps into AppManager. The HttpRequester tests use a small JDK
 * HttpServer instead, so every reply and received body is under the test's control.
 */
package com.quararex.recommend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.quararex.recommend.action.RecommendParams;
import com.quararex.recommend.action.RecommendPrefs;
import com.quararex.recommend.api.PeriodicTask;
import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.api.RecommendService;
import com.quararex.recommend.core.AppManager;
import com.quararex.recommend.download.DownloadRequest;
import com.quararex.recommend.download.DownloadScheduler;
import com.quararex.recommend.js.AppSDK;
import com.quararex.recommend.model.AppInfo;
import com.quararex.recommend.model.DownloadTask;
import com.quararex.recommend.model.device.ConfigStore;
import com.quararex.recommend.net.HttpRequester;
import com.quararex.recommend.net.RequestQueue;
import com.quararex.recommend.ui.AppListActivity;
import com.quararex.recommend.ui.HtmlAppListActivity;
import com.quararex.recommend.util.common.PrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import standin.RecommendServer;

/** The rules and error paths the recommendation jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecommendRulesTest extends RecommendTestBase {

    /**
     * Calls getListData so that AppManager holds the app list before a test looks up apps or
     * starts downloads.
     */
    private AppSDK openList() {
        HtmlAppListActivity list = openFromHostScreen();
        AppSDK sdk = (AppSDK) shadowOf(list.getWebView()).getJavascriptInterface("AppSDK");
        sdk.getListData();
        return sdk;
    }

    /**
     * The dialogs are shown through posted work, so the main looper is idled before reading the
     * newest alert dialog's message.
     */
    private static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void initNeedsBothIdsAndTheListNeedsInit() {
        Activity host = show(Activity.class, null);
        // An empty app id and a blank channel id are each refused, and each gets its own dialog.
        assertFalse(RecommendAPI.init(host, "", "official"));
        assertEquals("AppId must be seted", dialogMessage());
        assertFalse(RecommendAPI.init(host, "wifinder", "  "));
        assertEquals("ChannelId must be seted", dialogMessage());
        // No init has succeeded, so opening the list fails and starts no activity.
        assertFalse(RecommendAPI.openRecommendActivity(host));
        assertEquals("init failed", dialogMessage());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theSameDownloadIsNotQueuedTwiceUntilTheFirstFinished() {
        RecommendAPI.init(show(Activity.class, null), "wifinder", "official");
        String dir = app.getCacheDir().getPath();
        // The two requests share a URL and differ only in file name, and the queue treats them as
        // the same download.
        DownloadRequest first = new DownloadRequest(app, null);
        first.setSource("http://recommend.example/apk/com.example.notes_12.apk", "a.apk");
        first.setSaveDir(dir);
        DownloadRequest again = new DownloadRequest(app, null);
        again.setSource("http://recommend.example/apk/com.example.notes_12.apk", "b.apk");
        again.setSaveDir(dir);
        // add returns a nonzero cookie when it queues a request and 0 when it refuses one.
        assertNotEquals(0, RequestQueue.add(first, null, false));
        assertEquals(0, RequestQueue.add(again, null, false));
        // Once the first file reaches its full 48 KiB, the same second request is accepted, so the
        // refusal lasts only while the first download is active.
        runUntil(() -> new File(dir, "a.apk").length() == 48 * 1024);
        int[] cookie = new int[1];
        runUntil(() -> (cookie[0] = RequestQueue.add(again, null, false)) != 0);
        // The second download ends within the test, so the queue does not keep its key for later tests.
        runUntil(() -> new File(dir, "b.apk").length() == 48 * 1024 && RequestQueue.getInstance().getTask(cookie[0]) == null);
    }

    @Test
    public void pageDataKeepsUntilItsExpiry() {
        AppSDK sdk = openList();
        // Expiry is a millisecond timestamp. With 0 the value never expires, a past time makes
        // getData return null, and a future time keeps the value.
        sdk.setData("forever", "a", "0");
        sdk.setData("gone", "b", String.valueOf(System.currentTimeMillis() - 1000));
        sdk.setData("later", "c", String.valueOf(System.currentTimeMillis() + 60000));
        assertEquals("a", sdk.getData("forever"));
        assertNull(sdk.getData("gone"));
        assertEquals("c", sdk.getData("later"));
    }

    @Test
    public void onlyAppsNewToARefreshedListAreMarkedNew() {
        AppSDK sdk = openList();
        // An app that was already in the first list is not new.
        assertEquals(0, sdk.isNew("1003"));
        // An app added on the server and loaded through a refresh counts as new, while apps
        // already cached stay not new.
        RecommendServer.addApp("1104", "com.example.maps", "Maps", 1, 8 * 1024);
        assertTrue(sdk.updateAppCache(sdk.getListDataFromNetwork()));
        assertEquals(1, sdk.isNew("1104"));
        assertEquals(0, sdk.isNew("1001"));
    }

    @Test
    public void detailDataIsReadFromWhereItIsCached() throws Exception {
        AppSDK sdk = openList();
        // The first read fetches the detail JSON and stores it under the reco id in
        // recommend_html5_detail_data. Later reads return the stored value as it is, even when it
        // is not detail data.
        String fetched = sdk.getDetailData("r1002");
        assertEquals("1002", new JSONObject(fetched).getJSONObject("AppDataDetail").getString("appid"));
        assertEquals(fetched, PrefsHelper.getString(app, "recommend_html5_detail_data", "r1002"));
        PrefsHelper.put(app, "recommend_html5_detail_data", "r1002", "{\"cached\":1}");
        assertEquals("{\"cached\":1}", sdk.getDetailData("r1002"));
    }

    @Test
    public void aMissingApkFailsAndACompleteFileIsNotFetchedAgain() throws Exception {
        openList();
        AppInfo missing = AppManager.findAppInfo("1001");
        // Pointing the app at a file the server lacks makes the download end at status 3.
        missing.downloadUrl = "http://recommend.example/apk/none.apk";
        DownloadScheduler.downloadNow(missing, null);
        runUntil(() -> AppManager.findDownloadTask("1001").status == 3);

        // The task is created first, then its file is written complete by hand before the resume.
        AppInfo reader = AppManager.findAppInfo("1003");
        DownloadScheduler.downloadNow(reader, null);
        DownloadTask task = AppManager.findDownloadTask("1003");
        task.pending = false;
        new File(task.filePath).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(task.filePath)) {
            out.write(RecommendFlowTest.apk("com.example.reader", 3, 32 * 1024));
        }
        // The modified time is kept to show that resume leaves the complete file untouched.
        long written = new File(task.filePath).lastModified();
        // Resume finds the file already at its expected 32 KiB and finishes at status 4 without
        // fetching it again.
        DownloadScheduler.resume(task);
        runUntil(() -> task.status == 4);
        assertEquals(32 * 1024, task.expectedSize);
        assertEquals(written, new File(task.filePath).lastModified());
        // notifyStatus gives 3 for the downloaded version, even on an AppSDK built with null.
        assertEquals(3, new AppSDK(null).notifyStatus("com.example.reader", 3));
    }

    /**
     * Registers the package with the shadow package manager, so the SDK sees it as installed at
     * that version.
     */
    private void install(String pkg, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Reports can be added while the test polls, so the list is read under its own lock.
     */
    private static boolean reported(String reco, String status) {
        synchronized (RecommendServer.REPORTS) {
            return RecommendServer.REPORTS.stream().anyMatch(r -> reco.equals(r.get("appreco")) && status.equals(r.get("status")));
        }
    }

    @Test
    public void installChangesAreReportedOnceAndTheBadgeCountsUpdates() {
        openList();
        // Worked case: notes installed at 11 while the server lists 12 is one update, and weather
        // at 7 matches. The badge count is therefore 1.
        install("com.example.notes", 11);
        install("com.example.weather", 7);
        AppManager.getInstance().reloadAppList();
        assertEquals(1, RecommendAPI.getUpdateCount(app));

        // Upgrading notes to 12 and removing weather must produce one update_install report and
        // one uninstall report.
        install("com.example.notes", 12);
        shadowOf(app.getPackageManager()).deletePackage("com.example.weather");
        RecommendManager.syncInstalledApps();
        runUntil(() -> reported("r1001", "update_install") && reported("r1002", "uninstall"));
        // A second sync with nothing changed sends no more reports, checked after two seconds of
        // looper time. With notes up to date, the badge count drops to 0.
        int reports = RecommendServer.REPORTS.size();
        RecommendManager.syncInstalledApps();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(reports, RecommendServer.REPORTS.size());
        assertEquals(0, RecommendAPI.getUpdateCount(app));
    }

    @Test
    public void hostIdsGoIntoRequestsAndCloseClearsDownloadNotices() throws Exception {
        AppSDK sdk = openList();
        // The host's sdid appears in the system info as both sdid and username, and the phone
        // number as mn. The common params must also carry a non-empty username.
        RecommendAPI.setSdid("user-7");
        RecommendAPI.setPhoneNum("13800000000");
        JSONObject info = new JSONObject(sdk.getSystemInfo());
        assertEquals("13800000000", info.getString("mn"));
        assertEquals("user-7", info.getString("sdid"));
        assertEquals("user-7", info.getString("username"));
        assertNotEquals("", RecommendParams.buildCommonParams().getString("username"));

        sdk.downloadApk("1003", 1);
        runUntil(() -> AppManager.findDownloadTask("1003") != null && AppManager.findDownloadTask("1003").status == 4);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The finished download keeps a notification under the task's id, and close removes it.
        int id = AppManager.findDownloadTask("1003").notificationId;
        assertTrue(shadowOf(nm).getNotification(id) != null);
        RecommendAPI.close();
        assertNull(shadowOf(nm).getNotification(id));
    }

    @Test
    public void aNonNumericSdkLevelOpensTheBasicList() {
        Activity host = show(Activity.class, null);
        RecommendAPI.init(host, "wifinder", "official");
        String level = ConfigStore.getInstance().sdkVersion;
        // A null SDK version cannot be read as a number, so both entry points fall back to
        // AppListActivity. The value is restored in finally because ConfigStore is a shared
        // instance.
        ConfigStore.getInstance().sdkVersion = null;
        try {
            assertTrue(RecommendAPI.openRecommendActivity(host));
            assertEquals(AppListActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            assertTrue(RecommendAPI.openRecommendActivityFromService(app));
            assertEquals(AppListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        } finally {
            ConfigStore.getInstance().sdkVersion = level;
        }
    }

    @Test
    public void stopEndsTheTasksOfEachStart() throws Exception {
        // Starting twice and stopping once must also remove the first start's cache task from the
        // handler.
        RecommendService.start(app, "wifinder", "official");
        PeriodicTask first = RecommendService.cacheTask;
        RecommendService.start(app, "wifinder", "official");
        RecommendService.stop();
        // The handler is a private static field, so it is read by reflection with a null target.
        Field handler = RecommendService.class.getDeclaredField("handler");
        handler.setAccessible(true);
        assertFalse(((Handler) handler.get(null)).hasCallbacks(first));
    }

    @Test
    public void uninstallingAnAppWhoseUpdateIsDownloadedIsReported() {
        AppSDK sdk = openList();
        install("com.example.notes", 11);
        sdk.downloadApk("1001", 1);
        runUntil(() -> AppManager.findDownloadTask("1001") != null && AppManager.findDownloadTask("1001").status == 4);
        assertEquals(0, AppManager.findAppInfo("1001").status);
        shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
        RecommendManager.syncInstalledApps();
        runUntil(() -> reported("r1001", "uninstall"));
    }

    @Test
    public void theDetailRequestCarriesTheUserKeyIntact() {
        // The key for this sdid contains a plus sign, and parsing the detail URL must give back
        // the same key with the plus intact.
        RecommendAPI.setSdid("user-4");
        String key = RecommendPrefs.getAuthKey();
        assertTrue(key, key.contains("+"));
        assertEquals(key, Uri.parse(RecommendParams.buildAppDetailUrl("r1002")).getQueryParameter("username"));
    }

    /** A server on this test's address that answers every request with 200 and the reply, keeping the bodies it gets. */
    private static HttpServer server(byte[] reply, ByteArrayOutputStream received) throws IOException {
        // Binding to port 0 lets the system choose a free port, which url reads back from the
        // server's address.
        HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("standin.ip"), 0), 0);
        server.createContext("/", ex -> {
            ex.getRequestBody().transferTo(received);
            // The declared content length is the size of the reply.
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    private static String url(HttpServer server) {
        return "http://" + System.getProperty("standin.ip") + ":" + server.getAddress().getPort() + "/";
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileStartsTheFileAgain() throws Exception {
        // The file holds the first 10000 of 32768 bytes. The server ignores any range and sends
        // the whole file with status 200.
        byte[] full = RecommendFlowTest.apk("com.example.reader", 3, 32 * 1024);
        File file = new File(app.getCacheDir(), "reader.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(Arrays.copyOf(full, 10000));
        }
        HttpServer server = server(full, new ByteArrayOutputStream());
        try {
            java.util.Map result = new HttpRequester(app).download(app, url(server) + "reader.apk", file.getParent(), "reader.apk", true);
            // errcode 1 is the success result. The file must then equal the full apk, not the
            // 10000-byte start followed by the whole file.
            assertEquals(1, result.get("errcode"));
        } finally {
            server.stop(0);
        }
        assertArrayEquals(full, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aMultipartUploadOfFieldsAloneEndsWithTheClosingBoundary() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        HttpServer server = server("{}".getBytes(), received);
        try {
            HttpRequester requester = new HttpRequester(app);
            // A request with one field and no files must still end with the closing boundary line.
            requester.addParam("appid", "wifinder");
            assertEquals(1, requester.uploadMultipart(url(server), null).get("errcode"));
        } finally {
            server.stop(0);
        }
        String body = received.toString();
        assertTrue(body, body.endsWith("--\r\n"));
    }

    @Test
    public void requestsWithoutTheirContextEndInAnError() {
        // Without a Context, both the POST and the multipart upload return errcode 204.
        HttpRequester requester = new HttpRequester(null);
        assertEquals(204, requester.postBody("http://recommend.example/api/report", "a=1").get("errcode"));
        assertEquals(204, requester.uploadMultipart("http://recommend.example/api/actionlog", null).get("errcode"));
    }
}
