/*
 * Stand-in for the Google Maps v1 add-on: the activity that hosts a MapView; a plain Activity
 * here.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
