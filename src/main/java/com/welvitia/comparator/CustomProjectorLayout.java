/*
 * A RelativeLayout that passes each touch event reaching its intercept step to a stored listener
 * before any child sees it. Whether the event is intercepted is left to the default behaviour.
 */
package com.welvitia.comparator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class CustomProjectorLayout extends RelativeLayout {

    private OnTouchListener listener;

    public CustomProjectorLayout(Context context) {
        super(context);
    }

    public CustomProjectorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomProjectorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomProjectorLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The listener is kept here instead of being handed to the superclass, so the view's own
        // onTouchEvent never calls it.
        listener = l;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // The listener's return value is ignored, so the listener can observe events but cannot
        // consume or intercept them.
        if (listener != null) listener.onTouch(this, ev);

        return super.onInterceptTouchEvent(ev);
    }
}
