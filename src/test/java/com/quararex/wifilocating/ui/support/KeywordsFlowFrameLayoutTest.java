/*
 * Opens KeyWordInputActivity and checks its KeywordsFlowFrameLayout word cloud: each child is a
 * TextView between 15 and 25 sp with a word that appears only once, a second animation is refused
 * while one is running, and tapping a word starts a web search and finishes the activity.
 */
package com.quararex.wifilocating.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pridato.wifinder17luyouqi.R;
import com.quararex.wifilocating.ui.activity.KeyWordInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KeywordsFlowFrameLayoutTest {

    @Test
    public void keywordInputShowsDistinctWordsInTheCloudAndSearchesATappedOne() {
        KeyWordInputActivity activity = Robolectric.buildActivity(KeyWordInputActivity.class).setup().get();
        // Idling runs the queued layout of the words before the children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        KeywordsFlowFrameLayout cloud = (KeywordsFlowFrameLayout) activity.findViewById(R.id.act_keywordinput_keywords_flow);
        assertTrue(cloud.getChildCount() > 0);
        Set<String> words = new HashSet<>();
        for (int i = 0; i < cloud.getChildCount(); i++) {
            TextView word = (TextView) cloud.getChildAt(i);
            // Pixel size divided by scaledDensity gives sp, so 30 px at a density of 2.0 is 15 sp.
            float sp = word.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity;
            assertTrue(sp >= 15 && sp <= 25);
            // Set.add returns false for a repeat, so a duplicate word fails this check.
            assertTrue(words.add(word.getText().toString()));
        }
        // a second call within the animation time is ignored
        cloud.setDuration(60000);
        assertFalse(cloud.startAnimateOut(2));

        TextView first = (TextView) cloud.getChildAt(0);
        first.performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // Searches from this screen carry src=wk007, unlike the widget and notification searches,
        // which carry wk001.
        assertTrue(search.getDataString().contains("src=wk007"));
        assertTrue(activity.isFinishing());
    }
}
