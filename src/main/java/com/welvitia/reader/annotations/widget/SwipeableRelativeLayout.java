/*
 * Runs every touch event that reaches its children through a GestureDetector and reports rightward
 * flings to an OnSwipeListener, without taking the events away from the children. Its own touch
 * handling is turned off while the view is not visible. It is also off when the hosting
 * GraphicEditor context reports that its editor panel is hidden.
 */
package com.welvitia.reader.annotations.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.welvitia.reader.annotations.GraphicEditor;

public class SwipeableRelativeLayout extends RelativeLayout {

    private GestureDetector gestureDetector;
    private OnSwipeListener onSwipeListener;

    public SwipeableRelativeLayout(Context context) {
        super(context);
        init();


    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            static final int MIN_DISTANCE = 100;

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only the sign of the horizontal movement decides. Any positive difference counts
                // as a right swipe, whatever its length or vertical part.
                float difX = e2.getX() - e1.getX();
                float difY = e2.getY() - e1.getY();

                if (difX > 0) {
                    if (onSwipeListener != null) {
                        onSwipeListener.onRightSwipe();
                    }
                    return true;
                }
                // Left or purely vertical flings are not handled.
                return false;
            }
        });

    }

    public SwipeableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        // Every intercepted event goes to the detector, but the parent's own result is returned,
        // so children still get their touches.
        gestureDetector.onTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The check applies only when the context is a GraphicEditor; with any other context, only
        // visibility decides.
        GraphicEditor graphicEditor = getContext() instanceof GraphicEditor ? (GraphicEditor) getContext() : null;

        if (graphicEditor != null) {
            if (!graphicEditor.getEditor().isPanelShown())
                return false;
        }

        // Not visible (INVISIBLE or GONE) means this layout consumes no touches.
        if (getVisibility() == VISIBLE) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public interface OnSwipeListener {
        void onRightSwipe();
    }




}
