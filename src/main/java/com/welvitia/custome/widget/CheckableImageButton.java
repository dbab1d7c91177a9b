package com.welvitia.custome.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * ImageButton with a checked state. A click toggles the state before the click listener runs, so
 * a click listener already reads the new state. The drawable state carries state_checked, so a
 * selector background or image shows it.
 */
public class CheckableImageButton extends AppCompatImageButton implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked = false;

    private OnCheckedChangeListener onCheckedChangeListener;

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    /**
     * Same as setChecked(checked, true).
     */
    @Override
    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * The listener is called only when the state really changes and notify is true. With notify
     * false the button only shows the state, e.g. a state reported by a web page that has
     * already acted on it.
     */
    public void setChecked(boolean checked, boolean notify) {
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();

        if (notify && onCheckedChangeListener != null) {
            onCheckedChangeListener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * A null listener stops the notifications.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.onCheckedChangeListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageButton button, boolean isChecked);
    }
}
