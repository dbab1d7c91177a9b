/*
 * A horizontal scroll view that tells an optional listener where each touch first lands, before
 * the normal intercept handling runs. The listener hears about a touch even when a child view goes
 * on to consume it.
 */
package com.welvitia.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

    private MyTouchEventListener listener;

    public MyHorizontalScrollView(Context context) {
        super(context);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTouchEventListener(MyTouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is forwarded, with coordinates relative to this view. The super result
        // is returned unchanged, so scrolling behaves as usual.
        if (listener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            listener.onTouchDown(this, ev.getX(), ev.getY());
        }
        return super.onInterceptTouchEvent(ev);
    }
}
