/*
 * Stand-in for com.google.android.maps.MapView (Google Maps API v1, served by no registry): a
 * Web-Mercator map of 256-px tiles, zoom levels 1..21, that draws no tiles, only a plain
 * background (darker in satellite mode) and its overlays in order. It places its children by
 * MapView.LayoutParams, pans when dragged and passes touches and taps to the overlays. The
 * built-in zoom buttons are a ZoomControls child that calls the zoom listener set on
 * getZoomButtonsController(), which itself is never shown.
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

public class MapView extends ViewGroup {
	private static final double MAX_LAT = 85.05112878;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomButtonsController zoomButtons;
	private ZoomButtonsController.OnZoomListener zoomListener;
	private ZoomControls zoomControls;
	private boolean satellite;
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoom = 1;
	private float downX, downY, lastX, lastY;
	private boolean dragging;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			out.set((int) Math.round(worldX(in) - worldX(center)) + getWidth() / 2,
					(int) Math.round(worldY(in) - worldY(center)) + getHeight() / 2);
			return out;
		}

		public GeoPoint fromPixels(int x, int y) {
			return fromWorld(worldX(center) + x - getWidth() / 2, worldY(center) + y - getHeight() / 2);
		}
	};

	/** Placement of a child: at pixel x,y of the map, or, when point is set, x,y pixels off that point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		/** x,y is the child's top centre. */
		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;
		/** x,y is the child's bottom centre. */
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, 0, 0, alignment);
			this.point = point;
		}
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	/** The live list of overlays, drawn in order; taps go to the last one first. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** Follows the map's centre and zoom as they change. */
	public Projection getProjection() {
		return projection;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/** This stand-in has no street-view layer to show. */
	public void setStreetView(boolean on) {
	}

	/** This stand-in has no traffic layer to show. */
	public void setTraffic(boolean on) {
	}

	/** Shows or hides zoom buttons at the bottom centre of the map. */
	public void setBuiltInZoomControls(boolean on) {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					zoomListener.onZoom(true);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					zoomListener.onZoom(false);
				}
			});
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0,
					LayoutParams.BOTTOM_CENTER));
		}
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	/** Holds the listener that the zoom buttons call. */
	public ZoomButtonsController getZoomButtonsController() {
		if (zoomButtons == null) {
			zoomButtons = new ZoomButtonsController(this) {
				public void setOnZoomListener(OnZoomListener listener) {
					super.setOnZoomListener(listener);
					zoomListener = listener;
				}
			};
		}
		return zoomButtons;
	}

	void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
		invalidate();
	}

	int setZoom(int level) {
		zoom = Math.max(1, Math.min(21, level));
		requestLayout();
		invalidate();
		return zoom;
	}

	private double world() {
		return 256.0 * (1 << zoom);
	}

	private double worldX(GeoPoint p) {
		return (p.getLongitudeE6() / 1E6 + 180) / 360 * world();
	}

	private double worldY(GeoPoint p) {
		double s = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, p.getLatitudeE6() / 1E6))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * world();
	}

	private GeoPoint fromWorld(double x, double y) {
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world()))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round((x / world() * 360 - 180) * 1E6));
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point at = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				projection.toPixels(lp.point, at);
			} else if (child == zoomControls) {
				at.set(getWidth() / 2, getHeight());
			} else {
				at.set(0, 0);
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = at.x + lp.x - ((lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL ? w / 2 : 0);
			int y = at.y + lp.y - ((lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? h : 0);
			child.layout(x, y, x + w, y + h);
		}
	}

	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0);
	}

	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, 0, 0, 0);
	}

	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF5B6B45 : 0xFFEEEAE2);
		for (Overlay o : overlays) {
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** Touches go to the overlays, top one first; then a drag pans the map and a tap goes to onTap. */
	public boolean onTouchEvent(MotionEvent e) {
		Overlay[] top = overlays.toArray(new Overlay[0]);
		for (int i = top.length - 1; i >= 0; i--) {
			if (top[i].onTouchEvent(e, this)) {
				return true;
			}
		}
		float x = e.getX(), y = e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			dragging |= Math.abs(x - downX) + Math.abs(y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dragging) {
				setCenter(fromWorld(worldX(center) + lastX - x, worldY(center) + lastY - y));
				lastX = x;
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				GeoPoint p = projection.fromPixels((int) x, (int) y);
				for (int i = top.length - 1; i >= 0; i--) {
					if (top[i].onTap(p, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}
}
