/*
 * Tests the banner ad view under Robolectric by building a DomobAdView in a plain activity. The
 * WebView client callbacks are invoked by hand, because Robolectric's WebView loads nothing. The
 * tests then check page visibility, the javascript URLs sent back to the pages, how often the show
 * listener runs, the expand dialog and the controller's expand state. The ad each test gets is
 * chosen through the static BannerController.adJson, which tearDown restores. The last test checks
 * AdResponse.parse on its own.
 */
package cn.dorvemex.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * Taken before any test writes to the static, so tearDown can put back the default ad for the
     * next test.
     */
    private final String placeholder = BannerController.adJson;
    private Activity activity;
    /**
     * Counts show-listener calls; JUnit creates a new instance for each test, so every test starts
     * at 0.
     */
    private int shown;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        BannerController.adJson = placeholder;
    }

    private DomobAdView banner() {
        DomobAdView view = new DomobAdView(activity, "PUB", "320x50");
        view.setAdEventListener(() -> shown++);
        activity.setContentView(view);
        return view;
    }

    /** The WebView engine finishing a page load (Robolectric's WebView loads nothing itself). */
    private static void finishLoad(PageView page) {
        shadowOf(page).getWebViewClient().onPageStarted(page, "about:blank", null);
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        // Runs the work the callbacks posted to the main looper, so the assertions see its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean click(PageView page, String url) {
        // Reports whether the ad's client handled the link itself rather than letting the WebView
        // load it.
        boolean handled = shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void bannerLoadShowsPageAndTellsTheAppOnce() {
        DomobAdView view = banner();
        ExpandableAdView container = (ExpandableAdView) view.getAdContainer();
        PageView page = container.getBannerPage();
        assertEquals(View.INVISIBLE, page.getVisibility());
        finishLoad(page);
        assertEquals(View.VISIBLE, page.getVisibility());
        // A finished load makes the page visible and calls onViewable in its script. The second
        // finished load leaves the listener count at 1.
        assertEquals("javascript:domobjs.onViewable()", shadowOf(page).getLastLoadedUrl());
        assertEquals(1, shown);
        finishLoad(page);
        assertEquals(1, shown);
    }

    @Test
    public void autoExpandingAdExpandsAndCloseLinkCollapses() {
        // An expandable ad 300 wide with height -1, set to expand automatically and to load
        // directly.
        BannerController.adJson = "{\"ad\":{\"html\":\"b\",\"expand\":{\"width\":300,\"height\":-1,"
                + "\"auto_expand\":true,\"direct_load\":true,\"html\":\"e\"}}}";
        DomobAdView view = banner();
        ExpandableAdView container = (ExpandableAdView) view.getAdContainer();
        finishLoad(container.getBannerPage());
        // direct load: the banner waits for the expandable page
        assertEquals(View.INVISIBLE, container.getBannerPage().getVisibility());
        PageView expandable = container.getExpandablePage();
        finishLoad(expandable);
        assertEquals(1, shown);
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window.isShowing());
        assertSame(window.getWindow().getDecorView(), expandable.getRootView());
        // The 300 width is converted with the screen density, truncated to an int: 300 px at
        // density 1.0, 600 px at 2.0.
        assertEquals((int) (300 * activity.getResources().getDisplayMetrics().density),
                expandable.getLayoutParams().width);
        assertEquals("javascript:domobjs.onViewable()", shadowOf(expandable).getLastLoadedUrl());
        // The test reaches the controller through the expand listener's host to read its expand
        // state.
        BannerController controller = ((ExpandStateListener) container.expandListener).host.controller;
        assertEquals(ExpandState.EXPAND, controller.expandState);

        // The close link is handled by the ad itself. It dismisses the dialog, tells the page
        // onDismiss and sets the state back to DEFAULT.
        assertTrue(click(expandable, "domob://close"));
        assertFalse(window.isShowing());
        assertEquals("javascript:domobjs.onDismiss()", shadowOf(expandable).getLastLoadedUrl());
        assertEquals(ExpandState.DEFAULT, controller.expandState);
    }

    @Test
    public void adWithoutAutoExpandShowsBannerOnlyAndOpensExpandableLinks() {
        // Without auto_expand the banner shows after its own load, and the expandable page opens
        // no dialog.
        BannerController.adJson = "{\"ad\":{\"html\":\"b\",\"expand\":{\"html\":\"e\"}}}";
        DomobAdView view = banner();
        ExpandableAdView container = (ExpandableAdView) view.getAdContainer();
        finishLoad(container.getBannerPage());
        assertEquals(View.VISIBLE, container.getBannerPage().getVisibility());
        finishLoad(container.getExpandablePage());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, shown);

        // Any other link clicked in the expandable page starts an ACTION_VIEW intent for that URL
        // from the application.
        click(container.getExpandablePage(), "http://ads.example/landing");
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://ads.example/landing", opened.getDataString());
    }

    @Test
    public void expandablePageOfAnEarlierAdLoadingAfterAPlainAdKeepsTheBanner() {
        BannerController.adJson = "{\"ad\":{\"html\":\"b\",\"expand\":{\"html\":\"e\"}}}";
        DomobAdView view = banner();
        ExpandableAdView container = (ExpandableAdView) view.getAdContainer();
        finishLoad(container.getBannerPage());
        // After the switch to the default ad, the expandable page of the earlier ad finishes late.
        // It must not hide the banner or open the dialog.
        BannerController.adJson = placeholder;
        ((ExpandStateListener) container.expandListener).host.controller.retry();
        finishLoad(container.getExpandablePage());
        assertEquals(View.VISIBLE, container.getBannerPage().getVisibility());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedPageLoadDoesNotShowTheAd() {
        DomobAdView view = banner();
        WebView page = ((ExpandableAdView) view.getAdContainer()).getBannerPage();
        // An error reported before the finish keeps the page invisible and leaves the listener
        // uncalled.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", "about:blank");
        shadowOf(page).getWebViewClient().onPageFinished(page, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown);
        assertEquals(View.INVISIBLE, page.getVisibility());
    }

    @Test
    public void responseParseRules() {
        // Text that is not JSON parses to null. When both ad and error are present, the ad is kept
        // and the error dropped. An error without a code reads as 0.
        assertNull(AdResponse.parse("not json"));
        AdResponse both = AdResponse.parse("{\"cid\":\"c1\",\"ad\":{},\"error\":{\"code\":3}}");
        assertEquals("c1", both.getCid());
        assertTrue(both.getAd() != null && both.getError() == null);
        AdResponse error = AdResponse.parse("{\"error\":{\"text\":\"none\"}}");
        assertNull(error.getAd());
        assertEquals(0, error.getError().getCode());
        assertEquals("none", error.getError().getText());
    }
}
