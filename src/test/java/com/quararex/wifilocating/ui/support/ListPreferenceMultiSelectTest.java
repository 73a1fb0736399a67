package com.quararex.wifilocating.ui.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import com.quararex.wifilocating.db.GlobalPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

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
        pref.onPrepareDialogBuilder(builder);
        AlertDialog dialog = builder.create();
        dialog.show();
        ListView list = dialog.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(2), 2, 2);
        pref.onDialogClosed(true);
        assertEquals(values[0] + "=" + values[2] + "=", pref.getValue());

        pref.onPrepareDialogBuilder(new AlertDialog.Builder(app));
        assertTrue(pref.checkedItems[0] && !pref.checkedItems[1] && pref.checkedItems[2]);
    }

    @Test
    public void closeWifiHoursRoundTripThroughThePreferenceStore() {
        GlobalPreferenceManager store = new GlobalPreferenceManager(PreferenceManager.getDefaultSharedPreferences(app));
        store.setCloseWifiInHours(Arrays.asList("8", "23"));
        assertEquals(new HashSet<>(Arrays.asList("8", "23")), store.getCloseWifiInHours());
        store.setCloseWifiInHours(Collections.emptyList());
        assertTrue(store.getCloseWifiInHours().isEmpty());
    }
}
