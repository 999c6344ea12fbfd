/*
 * Stand-in for com.google.android.maps.ItemizedOverlay (Google Maps API v1, served by no
 * registry): a layer of items, each drawn as its marker at its point; a tap that hits a marker
 * goes to onTap(index).
 */
package com.google.android.maps;

import java.util.ArrayList;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final ArrayList<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Bounds the drawable so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	/** Bounds the drawable so that its centre sits on the item's point. */
	protected static Drawable boundCenter(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again through size() and createItem(i). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	/** This stand-in draws no focused item, so there is no focus to reset. */
	protected void setLastFocusedIndex(int i) {
	}

	/** A tap on the item at index; true if handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Passes the tap to onTap(index) of the top-most item whose marker it hits. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection pr = mapView.getProjection();
		Point tap = pr.toPixels(p, null), at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			pr.toPixels(items.get(i).getPoint(), at);
			if (marker(items.get(i)).getBounds().contains(tap.x - at.x, tap.y - at.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	/** Draws each item's marker at its point, in order; no shadows. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point at = new Point();
		for (Item item : items) {
			mapView.getProjection().toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			marker(item).draw(canvas);
			canvas.restore();
		}
	}

	/** The item's marker or the default one; a marker given without bounds stands on its point. */
	private Drawable marker(Item item) {
		Drawable m = item.getMarker(0) != null ? item.getMarker(0) : defaultMarker;
		return m.getBounds().isEmpty() ? boundCenterBottom(m) : m;
	}
}
