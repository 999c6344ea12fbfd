/*
 * Stand-in for com.google.android.maps.Projection (Google Maps API v1, served by no registry):
 * converts between points on the map and pixels of the MapView, at its current centre and zoom.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** Pixel of the point in the MapView, written into out, or into a new Point when out is null. */
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
