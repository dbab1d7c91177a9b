/*
 * A RelativeLayout that passes its touch events to a GestureDetector and forwards touch-down,
 * double-tap and confirmed single-tap to a MyTouchEventListener, reporting the layout's tag as an
 * int id.
 */
package com.welvitia.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {
    private GestureDetector gestureDetector;
    private MyTouchEventListener listener;

    public MyRelativeLayout(Context context) {
        super(context);
        setUp();
    }

    /**
     * Called by every constructor, so the detector exists before the first touch event.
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

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumption follows the detector; onDown returns true, so the layout keeps receiving the
        // rest of each gesture.
        return gestureDetector.onTouchEvent(ev);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private RelativeLayout l_layout;

        public GestureListener(RelativeLayout l) {
            this.l_layout =l;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Both the listener and an Integer tag are used without checks, so they must be set
            // before the first touch.
            listener.onTouchDown (l_layout, ((Integer) (l_layout.getTag())).intValue());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            listener.onDoubleTap(l_layout, (Integer) (l_layout.getTag()));
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only once the detector rules out a double tap, so a double tap does not also
            // report two single taps.
            listener.onSingleTap (l_layout, (Integer) (l_layout.getTag()));
            return true;
        }
    }

}
