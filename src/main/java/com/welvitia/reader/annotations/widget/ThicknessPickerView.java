/*
 * A picker for thickness that reuses all of AbstractPickerView's behaviour and only supplies its
 * title string and the string resource used to format the chosen value.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.welvitia.hereaderepubv2.R;

public class ThicknessPickerView extends AbstractPickerView {

    public ThicknessPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ThicknessPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThicknessPickerView(Context context) {
        super(context);
    }

    @Override
    protected int getTitleId() {
        return R.string.panel_thickness;
    }

    @Override
    protected int getValueFormatterId() {
        // The resource used to format the shown value.
        return R.string.panel_thickness_formatter;
    }
}
