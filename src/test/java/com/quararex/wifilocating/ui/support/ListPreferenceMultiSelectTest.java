/*
 * Checks that ListPreferenceMultiSelect stores the ticked entries as one string, each value
 * followed by "=", and ticks those entries again when its dialog is rebuilt. Entries and values
 * both come from a platform string array, so the test needs no resources of its own.
 */
package com.quararex.wifilocating.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ListPreferenceMultiSelectTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tickedItemsAreStoredJoinedAndShownTickedAgain() {
        ListPreferenceMultiSelect pref = new ListPreferenceMultiSelect(app, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.entries, "@android:array/emailAddressTypes")
                .addAttribute(android.R.attr.entryValues, "@android:array/emailAddressTypes").build());
        CharSequence[] values = pref.getEntryValues();
        AlertDialog.Builder builder = new AlertDialog.Builder(app);
        // The preference fills the builder with its multi-choice items and the currently ticked
        // states.
        pref.onPrepareDialogBuilder(builder);
        AlertDialog dialog = builder.create();
        dialog.show();
        ListView list = dialog.getListView();
        // Ticks rows 0 and 2 and leaves row 1 unticked.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Passing true closes the dialog as if OK was pressed, which stores the ticks.
        pref.onDialogClosed(true);
        // For values a, b and c this would give "a=c=", with a trailing "=" after the last value
        // too.
        assertEquals(values[0] + "=" + values[2] + "=", pref.getValue());

        AlertDialog.Builder again = new AlertDialog.Builder(app);
        pref.onPrepareDialogBuilder(again);
        AlertDialog reopened = again.create();
        reopened.show();
        // Idling lets the reopened list apply its checked states before they are read.
        ShadowLooper.idleMainLooper();
        ListView shown = reopened.getListView();
        assertTrue(shown.isItemChecked(0) && !shown.isItemChecked(1) && shown.isItemChecked(2));
    }
}
