/*
 * Stand-in for the Google Maps add-on (Maps API v1, com.google.android.maps): the activity base
 * class of screens that hold a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
