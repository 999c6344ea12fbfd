/*
 * Stand-in for com.google.android.maps.Overlay (Google Maps API v1, served by no registry): a
 * layer that a MapView draws and passes touches and taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap on the map at point p; true if this layer handled it. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** Any touch on the map; true keeps it from the layers below and from the map itself. */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
