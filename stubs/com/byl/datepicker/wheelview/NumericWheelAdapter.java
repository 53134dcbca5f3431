// Replacement of the date-picker library's numeric wheel adapter, written from the app's calls: the numbers min..max, formatted, with a label.
package com.byl.datepicker.wheelview;

import android.content.Context;

public class NumericWheelAdapter {

	private final int minValue, maxValue;
	private final String format;
	private String label;

	/**
	 * Context is ignored and no item views are made, unlike the wheel library's adapters; only
	 * count and text are given.
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	/** Text drawn after each number, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
	}

	public int getItemsCount() {
		return Math.max(0, maxValue - minValue + 1);
	}

	public String getItemText(int index) {
		if (index < 0 || index >= getItemsCount())
			return null;
		int value = minValue + index;
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return label != null ? text + label : text;
	}
}
