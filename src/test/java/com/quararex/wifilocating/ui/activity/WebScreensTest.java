package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.pridato.wifinder17luyouqi.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** The bundled page behind a file:///android_asset/ address, as the web view would read it. */
    private static String asset(Activity activity, String url) throws Exception {
        return new String(activity.getAssets().open(url.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
    }

    /** The tools tab's screen, started after the app's start as the home screen starts it. */
    private static AppWallActivity openAppWall() {
        Intent tools = new Intent(Robolectric.setupActivity(WelcomeActivity.class), AppWallActivity.class);
        return Robolectric.buildActivity(AppWallActivity.class, tools).setup().get();
    }

    @Test
    public void aboutRowsOpenTheirPagesInTheWebScreen() throws Exception {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.act_about_list);
        for (int row = 0; row < list.getAdapter().getCount(); row++) {
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            Intent page = shadowOf(about).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
            assertEquals(about.names[row], web.getTitle().toString());
            WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
            String url = shadowOf(view).getLastLoadedUrl();
            assertEquals(about.urls[row], url);
            assertTrue(url, asset(web, url).contains("<title>" + about.names[row] + "</title>"));
        }
    }

    @Test
    public void appWallFallsBackToItsBundledPageWhenTheListFails() throws Exception {
        AppWallActivity wall = openAppWall();
        WebView view = wall.findViewById(R.id.act_apps_wall_webview);
        String url = shadowOf(view).getLastLoadedUrl();
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "no host", url);
        String fallback = shadowOf(view).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/applist.html", fallback);
        assertTrue(asset(wall, fallback).contains("can't be loaded"));
        shadowOf(view).getWebViewClient().onPageFinished(view, fallback);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.act_apps_wall_msg_internet).getVisibility());
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void appWallTabStartsAndOpensTheRecommendations() {
        AppWallActivity wall = openAppWall();
        ((ViewGroup) wall.findViewById(R.id.act_apps_wall_internal_content).getParent()).getChildAt(0).performClick();
        Intent next = shadowOf(wall).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().startsWith("com.quararex.recommend.ui."));
    }

    @Test
    public void powerAndDataUsageTilesOpenTheirScreens() {
        AppWallActivity wall = openAppWall();
        GridView grid = wall.findViewById(R.id.act_apps_wall_internal_content);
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
}
