/*
 * Checks the screens that show web pages: the About list's rows opening bundled pages in
 * WebviewActivity, and the tools tab (AppWallActivity) with its grid tiles, its fallback page when
 * the list fails to load, and the JavaScript bridge its page calls. loadAppWallPage fetches the
 * same page the web view loaded, reads the "ss" and "apps" values out of its script and feeds them
 * to the bridge's setApps, leaving both in fields for the test's later calls. Tests then drive the
 * bridge under the name "WiFikey" and read the screens and intents it starts. The server is
 * started once for the class.
 */
package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.pridato.wifinder17luyouqi.R;

import java.io.File;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so the tools page address can be fetched.
        StandInServer.start();
    }

    /** The bundled page behind a file:///android_asset/ address, as the web view would read it. */
    private static String asset(Activity activity, String url) throws Exception {
        return new String(activity.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
    }

    /** The tools tab's screen, started after the app's start as the home screen starts it. */
    private static AppWallActivity openAppWall() {
        // The welcome screen is set up first so the app's start-up runs; its instance then serves
        // only as the intent's context.
        Intent tools = new Intent(Robolectric.setupActivity(WelcomeActivity.class), AppWallActivity.class);
        return Robolectric.buildActivity(AppWallActivity.class, tools).setup().get();
    }

    @Test
    public void aboutRowsOpenTheirPagesInTheWebScreen() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.act_about_list);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            // A real row view from the adapter is passed as the clicked view; position and id are
            // both the row index.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
            // names and urls are parallel arrays indexed by row.
            assertEquals(about.names[row], web.getTitle().toString());
            // The web view is taken as the first child of the content frame, i.e. the screen's
            // whole content view.
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf(view).getLastLoadedUrl();
            assertEquals(about.urls[row], url);
            // The bundled page's title must equal the row's name, tying asset contents to the list
            // labels; the url is the failure message.
            assertTrue(url, asset(web, url).contains("<title>" + about.names[row] + "</title>"));
        }
    }

    @Test
    public void appWallFallsBackToItsBundledPageWhenTheListFails() throws Exception {
        AppWallActivity wall = openAppWall();
        WebView view = wall.findViewById(R.id.act_apps_wall_webview);
        String url = shadowOf(view).getLastLoadedUrl();
        // The load failure is simulated by calling the client's error callback directly on the
        // address last loaded.
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no host", url);
        String fallback = shadowOf(view).getLastLoadedUrl();
        // The failure must switch to the bundled list page at once, before any main-looper idling.
        assertEquals("file:///android_asset/html/applist.html", fallback);
        assertTrue(asset(wall, fallback).contains("can't be loaded"));
        // Once the fallback page finishes, the screen must show its no-internet message and hide
        // the web view.
        shadowOf(view).getWebViewClient().onPageFinished(view, fallback);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.act_apps_wall_msg_internet).getVisibility());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void appWallTabStartsAndOpensTheRecommendations() {
        AppWallActivity wall = openAppWall();
        ((ViewGroup) wall.findViewById(R.id.act_apps_wall_internal_content).getParent()).getChildAt(0).performClick();
        Intent next = shadowOf(wall).getNextStartedActivity();
        // Only the package prefix is checked, so any screen under com.quararex.recommend.ui
        // passes.
        assertTrue(next.getComponent().getClassName().startsWith("com.quararex.recommend.ui."));
    }

    @Test
    public void powerAndDataUsageTilesOpenTheirScreens() {
        AppWallActivity wall = openAppWall();
        GridView grid = wall.findViewById(R.id.act_apps_wall_internal_content);
        // Tile 0 is power and tile 1 data usage; each intent must resolve through the package
        // manager before its screen is built.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent power = shadowOf(wall).getNextStartedActivity();
        assertNotNull(wall.getPackageManager().resolveActivity(power, 0));
        PowerActivity powerScreen = Robolectric.buildActivity(PowerActivity.class, power).setup().get();
        assertNotNull(powerScreen.findPreference("power_saving_strategy"));

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent traffic = shadowOf(wall).getNextStartedActivity();
        assertNotNull(wall.getPackageManager().resolveActivity(traffic, 0));
        TrafficAppsActivity trafficScreen = Robolectric.buildActivity(TrafficAppsActivity.class, traffic).setup().get();
        assertNotNull(trafficScreen.getListView().getAdapter());
    }

    /** The tools tab page's apps and "ss" tag, as its script holds them. */
    private JSONArray apps;
    /**
     * ss holds the decoded string the script assigns; both fields are set by loadAppWallPage and
     * read later in the same test.
     */
    private String ss;

    private static AppWallJsInterface wifiKey(AppWallActivity wall) {
        // The bridge object the screen registered under "WiFikey" is read from the shadow web
        // view, so tests call it as the page's script would.
        return (AppWallJsInterface) shadowOf((WebView) wall.findViewById(R.id.act_apps_wall_webview)).getJavascriptInterface("WiFikey");
    }

    /** Fetches the page that the tools tab's web view loads and does what its script does on load. */
    private void loadAppWallPage(AppWallActivity wall) throws Exception {
        WebView view = wall.findViewById(R.id.act_apps_wall_webview);
        String url = shadowOf(view).getLastLoadedUrl();
        // The page must come from applist.php on the service host; the test fetches the same
        // address itself over HTTP.
        assertTrue(url, url.startsWith("http://wifi01.service.example/app2/applist.php?"));
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        // Reporting the page as finished must make the web view visible.
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Multiline mode anchors each line, so "var ss = …;" must be followed directly by "var
        // apps = …;" on the next line.
        Matcher values = Pattern.compile("(?m)^var ss = (.*);\\nvar apps = (.*);$").matcher(page);
        assertTrue(page, values.find());
        // The ss value is a JavaScript literal; wrapping it in brackets and parsing a JSON array
        // decodes its quotes and escapes.
        ss = new JSONArray("[" + values.group(1) + "]").getString(0);
        apps = new JSONArray(values.group(2));
        // Only the "pkg" of each app is passed to setApps, as a JSON array string, together with
        // ss.
        JSONArray packages = new JSONArray();
        for (int i = 0; i < apps.length(); i++) {
            packages.put(apps.getJSONObject(i).getString("pkg"));
        }
        wifiKey(wall).setApps(packages.toString(), ss);
        // setApps posts its work to the main thread; idling runs it so its javascript: reply gets
        // loaded.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appWallPageListsTheServersAppsAndATapDownloadsAndInstallsOne() throws Exception {
        AppWallActivity wall = openAppWall();
        loadAppWallPage(wall);
        WebView view = wall.findViewById(R.id.act_apps_wall_webview);
        // With none of the listed apps installed the reply carries no "installed" field.
        assertEquals("javascript:appWall.appStyle({\"id\":0,\"type\":\"uistate\"});", shadowOf(view).getLastLoadedUrl());
        // The whole JSON object of app 0 is handed over, and a dialog titled "Notes" is expected
        // for it.
        wifiKey(wall).showApp(apps.getJSONObject(0).toString());
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Notes", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = null; // the download ends on its own thread; the screens started before it are passed over
        // Waits up to 10 seconds, skipping started intents that have no MIME type; the sleep is
        // the loop's update step.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && (install == null || install.getType() == null); Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            install = shadowOf(wall).getNextStartedActivity();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The downloaded file must be exactly 48 * 1024 = 49152 bytes.
        assertEquals(48 * 1024, new File(install.getData().getPath()).length());
    }

    @Test
    public void appWallPageLaunchesAnInstalledAppAndOpensAnAppsApkAndPage() throws Exception {
        // A package with a MAIN activity is registered before the screen starts, so the page reply
        // lists app index 2, whose package this is, as installed.
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(reader);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(reader, new IntentFilter(Intent.ACTION_MAIN));
        AppWallActivity wall = openAppWall();
        loadAppWallPage(wall);
        WebView view = wall.findViewById(R.id.act_apps_wall_webview);
        assertEquals("javascript:appWall.appStyle({\"id\":0,\"type\":\"uistate\",\"installed\":[2]});",
                shadowOf(view).getLastLoadedUrl());
        // Launching by package name must start the MAIN activity registered above.
        wifiKey(wall).launch(apps.getJSONObject(2).getString("pkg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reader, shadowOf(wall).getNextStartedActivity().getComponent());

        JSONObject notes = apps.getJSONObject(0);
        wifiKey(wall).openBrowser(notes.getString("url"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // openBrowser must open the given address with "&ss=" and the ss value appended.
        assertEquals(notes.getString("url") + "&ss=" + ss, browser.getDataString());

        // openPage must start WebViewBrowserActivity, which loads the page address unchanged.
        wifiKey(wall).openPage(notes.getString("page"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(wall).getNextStartedActivity();
        assertNotNull(wall.getPackageManager().resolveActivity(page, 0));
        WebViewBrowserActivity browserScreen = Robolectric.buildActivity(WebViewBrowserActivity.class, page).setup().get();
        WebView pageView = (WebView) ((ViewGroup) browserScreen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(notes.getString("page"), shadowOf(pageView).getLastLoadedUrl());
    }
}
