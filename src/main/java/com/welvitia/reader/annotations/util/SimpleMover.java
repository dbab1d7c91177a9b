/*
 * Touch listener that drags a view by adding finger movement to its layout margins, clamped so the
 * view stays inside its parent. ACTION_DOWN records the starting point, and each ACTION_MOVE
 * applies the delta since the previous event. ACTION_UP releases the drag and returns false when
 * the last step was under 4 pixels on both axes. Raw screen coordinates are used throughout, so
 * the moving view does not skew the deltas.
 */
package com.welvitia.reader.annotations.util;

import android.support.v4.view.MotionEventCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

public class SimpleMover implements View.OnTouchListener {

    /**
     * Raw screen position of the last processed event, from which the next delta is measured.
     */
    private float lastTouchX;
    private float lastTouchY;
    /**
     * Id of the tracked pointer, or INVALID_POINTER_ID when no drag is in progress.
     */
    private int activePointerId = INVALID_POINTER_ID;
    private static final int INVALID_POINTER_ID = -1;

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final float x = event.getRawX();
                final float y = event.getRawY();

                // Remember where we started (for dragging)
                lastTouchX = x;
                lastTouchY = y;
                // Save the ID of this pointer (for dragging)
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Find the index of the active pointer and fetch its position
                final int pointerIndex = MotionEventCompat.findPointerIndex(
                        event, activePointerId);

                // Raw coordinates stay fixed while the view moves under the finger. View-relative
                // coordinates would shift by the amount the view itself just moved.
                final float x = event.getRawX();
                final float y = event.getRawY();

                // Calculate the distance moved
                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;


                // Remember this touch position for the next move event
                lastTouchX = x;
                lastTouchY = y;

                move(v, dx, dy);

                break;
            }

            case MotionEvent.ACTION_UP: {
                final float x = event.getRawX();
                final float y = event.getRawY();

                final float dx = x - lastTouchX;
                final float dy = y - lastTouchY;

                activePointerId = INVALID_POINTER_ID;

                // A small last step returns false, leaving the release unconsumed by this
                // listener. For example, dx 3 and dy -2 return false, while dx 5 returns true.
                if (Math.abs(dx) < 4 && Math.abs(dy) < 4) return false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                activePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {

                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Raw coordinates are only available for the primary pointer. The remaining
                    // pointer's raw position is therefore its local position plus the primary
                    // pointer's raw-minus-local offset. With raw 500, local 100 and the new
                    // pointer at local 150, the result is 550.
                    lastTouchX = event.getX(newPointerIndex) + event.getRawX() - event.getX();
                    lastTouchY = event.getY(newPointerIndex) + event.getRawY() - event.getY();
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                }
                break;
            }
        }

        return true;
    }

    public void move(View view, float x, float y) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view whose layout params carry no margins is not moved.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;

            // The float delta is added to an int margin and truncated on each event, so a movement
            // under one pixel per event is lost.
            marginParams.topMargin += y;
            marginParams.leftMargin += x;
            marginParams.rightMargin = -250;
            marginParams.bottomMargin = -250;

            Log.e("ENEPLS", String.format(Locale.US, "dx: %s, dy: %s, left: %s, top: %s", x, y, marginParams.leftMargin, marginParams.topMargin));

            // The parent must be a ViewGroup, or the cast throws.
            ViewGroup parent = (ViewGroup) view.getParent();
            // The boundaries are the largest top and left margins that keep the view inside the
            // parent. With a parent 1000 high and a view 200 high the boundary is 800, so a
            // topMargin of 850 becomes 800 and -10 becomes 0. A view larger than its parent is
            // pinned at 0.
            int bottomBoundary = parent.getHeight() - view.getHeight();
            int rightBoundary = parent.getWidth() - view.getWidth();
            marginParams.topMargin = Math.max(0, Math.min(marginParams.topMargin, bottomBoundary));
            marginParams.leftMargin = Math.max(0, Math.min(marginParams.leftMargin, rightBoundary));

            view.setLayoutParams(marginParams);
            view.invalidate();
        }
    }

    /**
     * Returns true only for ACTION_DOWN.
     */
    public boolean onInterceptTouchEvent(View elementToDrag, MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                return true;
        }
        return false;
    }
}
