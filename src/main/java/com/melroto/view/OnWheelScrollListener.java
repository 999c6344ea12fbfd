package com.melroto.view;

/**
 * Wheel scrolled listener interface.
 * <p>
 * Wheel scrolling starts when user touches wheel view.
 * Wheel keeps scrolling during flinging even when finger left the wheel view.
 * It is called after scrolling and flinging (including Java flinging).
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel the wheel view whose state has changed
	 */
	void onScrollingFinished(WheelView wheel);
}
