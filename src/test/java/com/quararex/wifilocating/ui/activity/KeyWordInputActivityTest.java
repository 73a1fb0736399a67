/*
 * Checks the keyword search screen: a typed word becomes a search address opened with ACTION_VIEW,
 * an empty word gives an address whose word value is empty, and back goes to the device home
 * screen. Every case expects the screen to finish after starting the next one.
 */
package com.quararex.wifilocating.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.application.GlobalApplication;
import com.quararex.wifilocating.ui.support.search.SearchWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyWordInputActivityTest {
    /** Started as the search widget's button starts it. */
    private static KeyWordInputActivity start() {
        // An explicit intent from the application context with no extras.
        return Robolectric.buildActivity(KeyWordInputActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), KeyWordInputActivity.class)).setup().get();
    }

    @Test
    public void theSearchButtonOpensTheSearchPageForTheTypedWord() {
        KeyWordInputActivity activity = start();
        EditText input = (EditText) activity.findViewById(R.id.act_keywordinput_edit);
        // The search button has no id lookup here: it is the third child (index 2) of the input's
        // parent, so a layout change there breaks this test.
        input.setText("咖啡 wifi");
        ((ViewGroup) input.getParent()).getChildAt(2).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        String sn = "&sn=" + GlobalApplication.getInstance().getPreferenceStore().getDhid();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Expected address: the widget's searchUrl with source tag wk001 replaced by wk008, then
        // the word UTF-8 percent-encoded with the space as "+", then "&sn=" and the device id from
        // the preference store.
        assertEquals(SearchWidget.searchUrl.replace("src=wk001&", "src=wk008&") + "=%E5%92%96%E5%95%A1+wifi" + sn,
                search.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptySearchOpensThePageWithoutAWordAndBackGoesHome() {
        KeyWordInputActivity activity = start();
        // The click handler is called with a null view, so it must work without its argument.
        activity.btnSearch(null);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("=&sn="
                + GlobalApplication.getInstance().getPreferenceStore().getDhid()));

        activity = start();
        // Back is expected to start an intent with CATEGORY_HOME and finish, rather than return to
        // an earlier screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
    }
}
