/*
 * Handles selections in the owner spinner of MapAPAddressEditActivity, and the hasLocation flag
 * splits the first selection from later ones. The first selection only sets the flag and, if ready
 * is set, restores initialOwner once. Each later selection copies the chosen item's text into
 * ownerEdit. Both paths refresh the submit button after changing the text.
 */
package com.quararex.wifilocating.map.gmap;

import android.view.View;
import android.widget.AdapterView;

final class AddressSpinnerListener
    implements AdapterView.OnItemSelectedListener
{

    final MapAPAddressEditActivity addressEditActivity;

    AddressSpinnerListener(MapAPAddressEditActivity addressEditActivity)
    {
        this.addressEditActivity = addressEditActivity;
    }

    public final void onItemSelected(AdapterView adapterview, View view, int i, long l)
    {
        // Hides the view of the selected row itself.
        view.setVisibility(View.GONE);
        if(addressEditActivity.hasLocation)
        {
            addressEditActivity.ownerEdit.setText(addressEditActivity.ownerAdapter.getItem(i).toString());
            addressEditActivity.updateSubmitButton();
        } else
        {
            addressEditActivity.hasLocation = true;
            if(addressEditActivity.ready)
            {
                addressEditActivity.ready = false;
                // An empty initialOwner leaves ownerEdit and the submit button untouched.
                if(!addressEditActivity.initialOwner.equalsIgnoreCase(""))
                {
                    addressEditActivity.ownerEdit.setText(addressEditActivity.initialOwner);
                    addressEditActivity.updateSubmitButton();
                }
            }
        }
    }

    public final void onNothingSelected(AdapterView adapterview)
    {
    }
}
