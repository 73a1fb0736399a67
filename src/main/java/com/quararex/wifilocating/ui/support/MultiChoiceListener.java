/*
 * Copies each checkbox toggle in a multi-choice dialog into the preference's checkedItems array,
 * at the index of the clicked item.
 */
package com.quararex.wifilocating.ui.support;

import android.content.DialogInterface;

final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final ListPreferenceMultiSelect preference;

    MultiChoiceListener(ListPreferenceMultiSelect preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which, boolean val) {
        // which must be a valid index into checkedItems, or this throws
        // ArrayIndexOutOfBoundsException.
        preference.checkedItems[which] = val;
    }
}
