/*
 * Supplies twelve fixed month labels to WheelView.
 */
package com.rennovex.car.ui.adapter;

import com.rennovex.car.ui.view.WheelAdapter;

/**
 * 月份滚轮：第 i 项为 i + 1 月
 */
public class MonthWheelAdapter implements WheelAdapter {

	@Override
	public String getItem(int index) {
		return (index + 1) + "月";
	}

	@Override
	public int getItemsCount() {
		return 12;
	}

	@Override
	public int getMaximumLength() {
		// The longest label, "12月", has three characters, and WheelView sizes its width from this
		// value.
		return 3;
	}
}
