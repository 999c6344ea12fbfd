/*
 * Stand-in for com.google.android.maps.MapController (Google Maps API v1, served by no registry):
 * moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	/** Moves the map at once; this stand-in does not animate. */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		map.setCenter(point);
	}

	/** Sets the zoom level, kept within 1..21, and returns the level set. */
	public int setZoom(int zoomLevel) {
		return map.setZoom(zoomLevel);
	}
}
