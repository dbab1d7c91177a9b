/*
 * Opacity picker that fills the hooks of AbstractPickerView with an opacity title, a formatter
 * string and a conversion of a 0–255 value to a percentage.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welvitia.hereaderepubv2.R;

public class OpacityPickerView extends AbstractPickerView {

	public OpacityPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OpacityPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OpacityPickerView(Context context) {
		super(context);
	}
	
	@Override
	protected int convertValue(int value) {
		// Scales and truncates the value, so 128 gives 12800/255 = 50.2, shown as 50, and 255
		// gives 100.
		return (int)(value*100.0f/255.0f);
	}

	@Override
	protected int getTitleId() {
		return R.string.panel_opacity;
	}

	@Override
	protected int getValueFormatterId() {
		return R.string.panel_opacity_formatter;
	}
}
