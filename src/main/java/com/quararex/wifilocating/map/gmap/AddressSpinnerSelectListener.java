/*
 * Re-checks the submit button of MapAPAddressEditActivity after each spinner selection, whichever
 * item it is.
 */
package com.quararex.wifilocating.map.gmap;

import android.view.View;
import android.widget.AdapterView;

final class AddressSpinnerSelectListener
    implements AdapterView.OnItemSelectedListener
{

    final MapAPAddressEditActivity addressEditActivity;

    AddressSpinnerSelectListener(MapAPAddressEditActivity addressEditActivity)
    {
        this.addressEditActivity = addressEditActivity;
    }

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        addressEditActivity.updateSubmitButton();
    }

    /**
     * Clearing the selection leaves the button state as it was.
     */
    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
