/*
 * Slider widget that maps a SeekBar's zero-based progress onto the integer range from minValue to
 * maxValue. Subclasses supply the title and a format string resource. init() inflates the layout
 * and wires the SeekBar, and init(start, end) must then set the range before setValue is
 * meaningful. Each progress change rewrites the value label through convertValue, and only changes
 * made by the user reach the OnValueChangeListener.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvitia.hereaderepubv2.R;

/**
 * Basic widget to display a slider, representing an interval and used to pick the width or the size of an object.
 *
 */
public abstract class AbstractPickerView extends FrameLayout {

    public interface OnValueChangeListener {
        void onValueChanged(int value);
    }

    private TextView title, value;
    private SeekBar seek;

    protected abstract int getTitleId();
    protected abstract int getValueFormatterId();

    protected int minValue, maxValue;
    private OnValueChangeListener onValueChangeListener;

    public AbstractPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AbstractPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AbstractPickerView(Context context) {
        super(context);
        init();
    }

    protected int getLayoutId() {
        return R.layout.widget_picker;
    }

    public void setValue(int value) {
        // Progress is an offset from minValue: with a range of 10 to 50, setValue(25) puts the bar
        // at 15.
        int progress = value - minValue;
        seek.setProgress(progress);
        // Passing false refreshes the label without notifying the listener about a change made in
        // code.
        update(progress, false);
    }

    protected void init() {
        // Inflates into this FrameLayout itself, so the lookups below search its new children.
        // This runs from the constructors, before subclass fields are initialised, so getTitleId
        // must not rely on them.
        View.inflate(getContext(), getLayoutId(), this);

        seek = (SeekBar) findViewById(R.id.seek);
        title = (TextView) findViewById(R.id.toolbox_panel_title);
        value = (TextView) findViewById(R.id.value);

        title.setText(getTitleId());

        seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                update(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                /* do nothing */
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                /* do nothing */
            }
        });
    }

    public void init(int start, int end) {
        this.minValue = start;
        this.maxValue = end;

        // The bar has end - start steps, so progress 0 maps to start and the maximum maps to end.
        seek.setMax(end - start);
    }

    private void update(int progress, boolean fromUser) {
        int realValue = minValue + progress;
        // The format resource receives the converted value as its only argument, while the
        // listener still gets the unconverted realValue.
        value.setText(getResources().getString(getValueFormatterId(), convertValue(realValue)));
        if (fromUser) {
            if (onValueChangeListener != null)
                onValueChangeListener.onValueChanged(realValue);
        }
    }

    /**
     * Identity by default; subclasses override it to change only the displayed number.
     */
    protected int convertValue(int value) {
        return value;
    }

    public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }
}
