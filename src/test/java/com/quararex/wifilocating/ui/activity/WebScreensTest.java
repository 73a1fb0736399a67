package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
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

    @Test
    public void aboutRowOpensItsPageInTheWebScreen() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.act_about_list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, page).setup().get();
        assertEquals(about.names[0], web.getTitle().toString());
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(about.urls[0], shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void appWallTabStartsAndOpensTheRecommendations() {
        Intent tools = new Intent(Robolectric.setupActivity(WelcomeActivity.class), AppWallActivity.class);
        AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class, tools).setup().get();
        ((ViewGroup) wall.findViewById(R.id.act_apps_wall_internal_content).getParent()).getChildAt(0).performClick();
        Intent next = shadowOf(wall).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().startsWith("com.quararex.recommend.ui."));
    }
}
