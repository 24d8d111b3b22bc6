/*
 * Supplies an integer range to WheelView, with both ends included.
 */
package com.rennovex.car.ui.adapter;

import com.rennovex.car.ui.view.WheelAdapter;

/**
 * 数字滚轮：第 i 项为 min + i，显示为纯数字
 */
public class NumericWheelAdapter implements WheelAdapter {
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public String getItem(int index) {
		// Returns null outside the range, and WheelView skips null items when drawing. For
		// example, min 5 and max 9 give 5 items, and index 2 yields "7".
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public int getMaximumLength() {
		// Uses the digit count of the wider bound; for a negative bound, the minus sign is counted
		// too.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
