/*
 * A touch listener that drags a view inside its parent by changing its top and left margins. It
 * records the last raw screen position of the gesture and turns each move event into a delta. move
 * applies that delta and clamps the view so it stays within the parent. Raw coordinates are used
 * so the delta does not change as the view slides under the finger. On ACTION_UP, a position
 * within 4 pixels of the last one recorded returns false.
 */
package com.welvitia.v9.legacy.reader.annotations.util;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MotionEventCompat;

import java.util.Locale;

public class SimpleMover implements View.OnTouchListener {

  private static final int INVALID_POINTER_ID = -1;

  /**
   * The last raw screen coordinates seen, which are the base for the next delta.
   */
  private float lastTouchX;
  private float lastTouchY;
  /**
   * The pointer being followed, or INVALID_POINTER_ID when no gesture is active.
   */
  private int activePointerId = INVALID_POINTER_ID;

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    final int action = MotionEventCompat.getActionMasked(motionEvent);
    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        final int pointerIndex = MotionEventCompat.getActionIndex(motionEvent);
        final float x = motionEvent.getRawX();
        final float y = motionEvent.getRawY();

        lastTouchX = x;
        lastTouchY = y;
        // The first pointer of the gesture becomes the active one.
        activePointerId = MotionEventCompat.getPointerId(motionEvent, 0);
        break;
      }

      case MotionEvent.ACTION_MOVE: {
        final int pointerIndex = MotionEventCompat.findPointerIndex(motionEvent, activePointerId);
        final float x = motionEvent.getRawX();
        final float y = motionEvent.getRawY();

        // This is the delta since the previous event. A last position of 100,200 and a current one
        // of 110,195 give dx 10 and dy -5.
        float dx = x - lastTouchX;
        float dy = y - lastTouchY;

        // The last position is updated before move is called, so the deltas stay incremental even
        // when clamping stops the view.
        lastTouchX = x;
        lastTouchY = y;

        move(view, dx, dy);
        break;
      }

      case MotionEvent.ACTION_UP: {
        final float x = motionEvent.getRawX();
        final float y = motionEvent.getRawY();

        float dx = x - lastTouchX;
        float dy = y - lastTouchY;
        activePointerId = INVALID_POINTER_ID;
        // When the lift is within 4 pixels in both axes, the event is reported as not handled.
        if (Math.abs(dx) < 4 && Math.abs(dy) < 4) {
          return false;
        }
        break;
      }

      case MotionEvent.ACTION_CANCEL: {
        activePointerId = INVALID_POINTER_ID;
        break;
      }

      case MotionEvent.ACTION_POINTER_UP: {
        final int pointerIndex = MotionEventCompat.getActionIndex(motionEvent);
        final int pointerId = MotionEventCompat.getPointerId(motionEvent, pointerIndex);
        if (pointerId == activePointerId) {
          // If the lifted pointer is at index 0, the pointer at index 1 takes over; otherwise the
          // pointer at index 0 does.
          final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
          // getRawX minus getX is the view's screen offset. Adding it to the remaining pointer's
          // local x converts that pointer to screen coordinates, so the next delta does not jump.
          lastTouchX = motionEvent.getX(newPointerIndex) + motionEvent.getRawX() - motionEvent.getX();
          lastTouchY = motionEvent.getY(newPointerIndex) + motionEvent.getRawY() - motionEvent.getY();
          activePointerId = MotionEventCompat.getPointerId(motionEvent, newPointerIndex);
        }
        break;
      }
    }

    // Every action other than a small lift is reported as consumed.
    return true;
  }

  /**
   * Only a view whose layout params are margin-based moves; any other view is left alone.
   */
  public void move(View view, float dx, float dy) {
    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
      ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) layoutParams;
      // The int cast truncates toward zero, so the fraction of each delta is lost: a margin of 10
      // plus 0.7 stays 10.
      lp.topMargin = (int) (lp.topMargin + dy);
      lp.leftMargin = (int) (lp.leftMargin + dx);
      lp.rightMargin = -250;
      lp.bottomMargin = -250;

      // log
      Log.e(
          "ENEPLS",
          String.format(Locale.US, "dx: %s,"
                  + " dy: %s,"
                  + " left: %s,"
                  + " top: %s",
              dx,
              dy,
              lp.leftMargin,
              lp.topMargin));

      // constraints
      ViewGroup parent = (ViewGroup) view.getParent();
      int minTop = 0;
      int minLeft = 0;
      // If the view is larger than the parent, the maximum is negative and the max call pins the
      // margin at 0. For a parent 1000 high and a view 200 high, the top margin stays between 0
      // and 800.
      int maxTop = parent.getHeight() - view.getHeight();
      int maxLeft = parent.getWidth() - view.getWidth();
      lp.topMargin = Math.max(minTop, Math.min(lp.topMargin, maxTop));
      lp.leftMargin = Math.max(minLeft, Math.min(lp.leftMargin, maxLeft));

      // setLayoutParams requests a new layout, which is how the changed margins take effect.
      view.setLayoutParams(lp);
      view.invalidate();
    }
  }

  /**
   * Returns true only for ACTION_DOWN. It is not part of OnTouchListener, so it runs only when
   * some caller invokes it directly.
   */
  public boolean onInterceptTouchEvent(View viewGroup, MotionEvent motionEvent) {
    final int action = MotionEventCompat.getActionMasked(motionEvent);

    return action == MotionEvent.ACTION_DOWN;
  }

}
