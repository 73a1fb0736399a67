/*
 * Checks the ad banner on the mainland nearby map. Its close button stays hidden until the
 * banner's WebView reports a finished page load, and a click on that button hides both the button
 * and the banner container. adPage finds the WebView inside the container, so the test can call
 * its WebViewClient by hand.
 */
package com.quararex.wifilocating.map.bmap;

import static com.quararex.wifilocating.map.bmap.BmapTestSupport.mainlandMapManager;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridato.wifinder17luyouqi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearAPAdBannerTest {

    /**
     * A depth-first search that returns the first WebView in child order, or null when the tree
     * holds none.
     */
    private static WebView adPage(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = adPage(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    @Test
    public void shownAdRevealsCloseButtonAndCloseHidesTheBanner() throws Exception {
        MapNearAPActivity map = Robolectric.buildActivity(MapNearAPActivity.class,
                mainlandMapManager().createMapIntent(RuntimeEnvironment.getApplication())).setup().get();
        View close = map.findViewById(R.id.domob_adclose);
        View container = map.findViewById(R.id.domob_adcontainer);
        assertEquals(View.GONE, close.getVisibility());

        // The ad page finishes loading (Robolectric's WebView loads nothing by itself).
        WebView page = adPage(container);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Calls onPageStarted and then onPageFinished, in the order of a real load, then idles the
        // main looper so any visibility changes posted by the client run before the check.
        client.onPageStarted(page, "about:blank", null);
        client.onPageFinished(page, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.GONE, container.getVisibility());
    }
}
