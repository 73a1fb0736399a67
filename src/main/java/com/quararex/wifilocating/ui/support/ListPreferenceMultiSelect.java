/*
 * A ListPreference whose dialog allows several choices and stores the checked entry values as one
 * string, with each value followed by "=". checkedItems mirrors the dialog's check boxes. It is
 * rebuilt from the stored value before each dialog, passed with the builder to a
 * MultiChoiceListener, and read when the dialog closes positively.
 */
package com.quararex.wifilocating.ui.support;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 支持多选的ListPreference，选中的值以“=”连接后保存。
 */
public class ListPreferenceMultiSelect extends ListPreference {

    public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.checkedItems = new boolean[this.getEntries().length];
    }

    boolean[] checkedItems;

    /**
     * Example: ["a", "b"] becomes "a=b=", and an empty collection becomes the empty string.
     */
    static public String join(Collection mItems) {
        StringBuilder mValues = new StringBuilder();
        for (String mItem : (Collection<String>) mItems) {
            mValues.append(mItem).append("=");
        }
        return mValues.toString();
    }

    /**
     * 更新选定列表
     */
    private void updateCheckedItems() {
        CharSequence[] mEntries = this.getEntryValues();
        this.checkedItems = new boolean[mEntries.length];
        String checkedValue = getValue();
        // split2 returns null for an unset or empty value, which leaves every box unchecked.
        String[] checks = split2(checkedValue);
        if (checks != null) {
            List<String> values = Arrays.asList(checks);
            for (int i = 0; i < mEntries.length; i++) {
                // contains uses equals, so an entry value matches only if it equals a stored
                // String.
                if (values.contains(mEntries[i])) {
                    checkedItems[i] = true;
                }
            }
        }

    }

    /**
     * String.split drops trailing empty strings, so "a=b=" gives ["a", "b"].
     */
    public final static String[] split2(CharSequence checkedValue) {
        return (checkedValue == null || "".equals(checkedValue) ? null : ((String) checkedValue)
                .split("="));
    }

    public final void setValues(Collection mItems) {
        this.setValue(join(mItems));
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        ArrayList<String> mItems = new ArrayList<String>();
        CharSequence[] mEntries = this.getEntryValues();
        // A cancelled dialog leaves the stored value as it was.
        if (positiveResult && mEntries != null) {
            for (int i = 0; i < mEntries.length; i++) {
                if (this.checkedItems[i]) {
                    String mItem = (String) mEntries[i];
                    mItems.add(mItem);
                }
            }

            String value = join(mItems);
            this.setValue(value);
        }
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        CharSequence[] entries = this.getEntries();
        CharSequence[] entryValues = this.getEntryValues();

        // Checked before the boxes are rebuilt, because updateCheckedItems indexes the check array
        // by entry value.
        if (entries == null || entryValues == null || entries.length != entryValues.length) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array which are both the same length");
        }

        this.updateCheckedItems();
        builder.setMultiChoiceItems(entries, this.checkedItems, new MultiChoiceListener(this));
    }

    @Override
    public void setEntries(CharSequence[] entries) {
        super.setEntries(entries);
        // Replacing the entries clears every check so the array length matches the new list.
        this.checkedItems = new boolean[entries.length];
    }

}
