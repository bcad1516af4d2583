/*
 * Supplies consecutive integers from minValue, one per index, and relies on WheelTextAdapter to
 * draw each one as text.
 */
package com.fentero.testdate.widget;

/**
 * The whole numbers from minValue to maxValue, both included.
 */
public class NumericWheelAdapter extends WheelTextAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		// The width in characters is the digit count of maxValue, so a maxValue of 2030 gives 4.
		super(String.valueOf(maxValue).length());
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	CharSequence getItemText(int index) {
		return String.valueOf(minValue + index);
	}
}
