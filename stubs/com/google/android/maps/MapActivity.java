/*
 * Stand-in for com.google.android.maps.MapActivity (Google Maps API v1, served by no registry):
 * the Activity that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	/** Whether the activity shows a route; the maps service asks this for its terms of use. */
	protected abstract boolean isRouteDisplayed();
}
