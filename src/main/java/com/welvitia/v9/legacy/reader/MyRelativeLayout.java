/*
 * A relative layout that passes its own touches to a GestureDetector and reports down, single-tap
 * and double-tap events to a listener. The view's tag is passed along as the position. A listener
 * must be set and the tag must hold an Integer before the first touch, because the gesture
 * callbacks use both directly.
 */
package com.welvitia.v9.legacy.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

    private MyTouchEventListener listener;
    private GestureDetector gestureDetector;

    public MyRelativeLayout(Context context) {
        super(context);

        setUp();
    }

    /**
     * Called from every constructor. Calling it again replaces the detector and drops any gesture
     * in progress.
     */
    public void setUp() {
        gestureDetector = new GestureDetector(getContext(), new GestureListener(this));
    }

    public MyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setUp();
    }

    public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setUp();
    }

    public void setTouchEventListener(MyTouchEventListener listener) {
        this.listener = listener;
    }

    /**
     * Every event goes to the detector, and its result decides whether the event is consumed.
     * Because onDown returns true, this layout receives the rest of each gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return gestureDetector.onTouchEvent(ev);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private final RelativeLayout layout;

        public GestureListener(RelativeLayout layout) {
            this.layout = layout;
        }

        // event when touch down occurs
        @Override
        public boolean onDown(MotionEvent e) {
            listener.onTouchDown(layout, (Integer) layout.getTag());
            return true;
        }

        // event when double tap occurs
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            listener.onDoubleTap(layout, (Integer) layout.getTag());
            return true;
        }

        // event when single tap occurs
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // GestureDetector calls this only after the double-tap timeout passes without a second
            // tap, so a double tap never also reports a single tap.
            listener.onSingleTap(layout, (Integer) layout.getTag());
            return true;
        }


    }
}
