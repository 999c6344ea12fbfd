/*
 * Draws a vertical picker whose rows are itemHeight apart, twice the text size, with currentItem
 * in black on the middle band and its neighbours in gray. A drag feeds pixel deltas straight into
 * doScroll, which keeps currentItem and offset in step. A fling runs the Scroller, and the
 * animation runnable replays its positions into doScroll every 16 ms until the Scroller stops.
 * justify then slides to the nearest row, and once offset is zero the scroll listeners hear the
 * end. Change listeners hear every index change, whether it comes from touch or from
 * setCurrentItem.
 */
package com.melroto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件:上下拖动或快速滑动选择一项,停下时对齐到最近的一项。
 * 中间一行是当前项,其右侧画上标签(如"年")。
 */
public class WheelView extends View {
	/** 可见的行数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private String label;
	private int currentItem;
	/** 当前项相对中间行的偏移(像素),向下为正 */
	private int offset;
	private int itemHeight;
	private boolean scrolling;
	private int lastScrollY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private final GestureDetector detector;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Twenty units scaled by screen density: at density 2 the text is 40 px and itemHeight is
		// 80 px.
		paint.setTextSize(20 * context.getResources().getDisplayMetrics().density);
		itemHeight = (int) (paint.getTextSize() * 2);
		scroller = new Scroller(context);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling so the wheel holds under the finger.
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous position minus the current one, so negating it makes a
				// downward drag positive, matching the sign of offset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				// The fling starts at 0 with lastScrollY reset, so the animation turns absolute
				// positions into deltas. The wide bounds leave the end stops to doScroll.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(animation);
				return true;
			}
		});
	}

	/** 快速滑动的动画,停下后对齐到最近的一项,对齐完成时通知滚动结束 */
	private final Runnable animation = new Runnable() {
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				doScroll(y - lastScrollY);
				lastScrollY = y;
				postDelayed(this, 16);
			} else if (offset != 0) {
				// The fling ended between rows, so justify starts a short scroll and reposts this
				// runnable.
				justify();
			} else if (scrolling) {
				scrolling = false;
				notifyScrollingListenersAboutEnd();
			}
		}
	};

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		offset = 0;
		requestLayout();
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// An out-of-range or unchanged index, or a missing adapter, leaves the wheel as it is.
		if (adapter == null || index < 0 || index >= adapter.getItemsCount() || index == currentItem) {
			return;
		}
		offset = 0;
		change(index);
		invalidate();
	}

	private void change(int index) {
		int old = currentItem;
		currentItem = index;
		// doScroll calls change on every step, so listeners are told only when the index really
		// moves.
		if (old != index) {
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener l : scrollingListeners) {
			l.onScrollingFinished(this);
		}
	}

	/**
	 * The start is announced once per gesture; the flag is cleared only by the animation when it
	 * ends.
	 */
	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	/** 移动delta像素,每移过一行高度就换一项;两端不能再移 */
	private void doScroll(int delta) {
		if (adapter == null) {
			return;
		}
		offset += delta;
		// Integer division counts the whole rows passed. With itemHeight 80, currentItem 5 and
		// offset 100, the index becomes 4 and offset 20; offset -100 gives index 6 and offset -20.
		int index = currentItem - offset / itemHeight;
		index = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		offset -= (currentItem - index) * itemHeight;
		// At the first or last row the wheel cannot be pulled further, so offset is pinned to
		// zero.
		if ((index == 0 && offset > 0) || (index == adapter.getItemsCount() - 1 && offset < 0)) {
			offset = 0;
		}
		change(index);
		invalidate();
	}

	/** 滚回最近一项的位置 */
	private void justify() {
		// With itemHeight 80, offset 30 scrolls back by 30. Offset 50 scrolls 30 further to 80,
		// where doScroll moves to the previous row and offset becomes 0.
		int distance = -offset;
		if (offset > itemHeight / 2) {
			distance = itemHeight - offset;
		} else if (offset < -itemHeight / 2) {
			distance = -itemHeight - offset;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, distance, 300);
		post(animation);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// After a fling the detector reports the up event as handled and the animation does the
		// justifying. After a plain drag it does not, so justify runs here.
		if (!detector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP && scrolling) {
			justify();
		}
		return true;
	}

	private float valueWidth() {
		int length = adapter == null ? 1 : adapter.getMaximumLength();
		// Sizes the value column as that many zeros, clamped to 1..10; a maximum length of 4
		// measures four zeros.
		return paint.measureText("0000000000".substring(0, Math.max(1, Math.min(10, length))));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float labelWidth = label == null ? 0 : paint.measureText(label);
		int width = (int) (valueWidth() + labelWidth + paint.getTextSize() * 2);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int centerY = getHeight() / 2;
		Drawable bg = getResources().getDrawable(R.drawable.wheel_bg);
		bg.setBounds(0, 0, getWidth(), getHeight());
		bg.draw(canvas);
		Drawable val = getResources().getDrawable(R.drawable.wheel_val);
		val.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		val.draw(canvas);
		if (adapter == null) {
			return;
		}
		float labelWidth = label == null ? 0 : paint.measureText(label) + paint.getTextSize() / 4;
		// Centres the value-plus-label block; this is the right edge of the value column, where
		// the right-aligned text ends.
		float right = (getWidth() + valueWidth() - labelWidth) / 2;
		// A third of the text size lowers the baseline to centre the glyphs in the row, and offset
		// shifts all rows with the finger.
		float baseline = centerY + paint.getTextSize() / 3 + offset;
		paint.setTextAlign(Paint.Align.RIGHT);
		// Runs from -3 to 3, one row beyond the five visible at each end, so rows sliding in
		// during a drag are drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemsCount()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItem(index), right, baseline + i * itemHeight, paint);
			}
		}
		if (label != null) {
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label stays fixed on the middle line, a quarter of the text size right of the
			// values, and ignores offset.
			canvas.drawText(label, right + paint.getTextSize() / 4, centerY + paint.getTextSize() / 3, paint);
		}
	}
}
