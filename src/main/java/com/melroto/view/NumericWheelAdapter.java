/*
 * Maps a wheel index to min plus index, so index 0 is min.
 */
package com.melroto.view;

/**
 * 数字滚轮的适配器:依次给出min到max的整数
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int min;
	private int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public int getItemsCount() {
		// Both ends count: min 1 and max 12 give 12 items.
		return max - min + 1;
	}

	public String getItem(int index) {
		return Integer.toString(min + index);
	}

	/**
	 * Characters in the wider end, minus sign included: -5 to 3 gives 2.
	 */
	public int getMaximumLength() {
		return Math.max(Integer.toString(min).length(), Integer.toString(max).length());
	}
}
