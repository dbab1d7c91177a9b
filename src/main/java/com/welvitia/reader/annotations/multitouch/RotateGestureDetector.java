package com.welvitia.reader.annotations.multitouch;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects a two-finger rotation, in the manner of ScaleGestureDetector. The angle is the one of the
 * line from the first finger to the second; the gesture begins when a second finger goes down and
 * ends when one of the two goes up.
 */
public class RotateGestureDetector {

    /**
     * Callbacks of a rotation gesture.
     */
    public interface OnRotateGestureListener {

        /**
         * Called on each move while the gesture is in progress. Returning true consumes the rotation
         * so far: the next delta is measured from this event. Returning false keeps the old
         * reference, so the delta keeps growing.
         */
        boolean onRotate(RotateGestureDetector detector);

        /**
         * Called when a second finger goes down. Returning false ignores the rest of the gesture.
         */
        boolean onRotateBegin(RotateGestureDetector detector);

        /**
         * Called when the gesture ends, after a successful onRotateBegin.
         */
        void onRotateEnd(RotateGestureDetector detector);
    }

    private static final int INVALID_POINTER_ID = -1;

    private final OnRotateGestureListener listener;

    private int firstPointerId = INVALID_POINTER_ID;
    private int secondPointerId = INVALID_POINTER_ID;
    private boolean inProgress;

    /**
     * Angle, in degrees, at the last consumed event.
     */
    private float previousAngle;

    /**
     * Angle, in degrees, at the current event.
     */
    private float currentAngle;

    /**
     * The context is taken as ScaleGestureDetector takes it; nothing here depends on it.
     */
    public RotateGestureDetector(Context context, OnRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture: anything left from a gesture that never got its UP is closed.
                end();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (!inProgress) {
                    // The finger that went down and the first other finger on screen form the pair.
                    int newIndex = event.getActionIndex();
                    int otherIndex = newIndex == 0 ? 1 : 0;
                    firstPointerId = event.getPointerId(otherIndex);
                    secondPointerId = event.getPointerId(newIndex);
                    currentAngle = calculateAngle(event);
                    previousAngle = currentAngle;
                    inProgress = listener.onRotateBegin(this);
                    if (!inProgress) {
                        firstPointerId = INVALID_POINTER_ID;
                        secondPointerId = INVALID_POINTER_ID;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    currentAngle = calculateAngle(event);
                    if (listener.onRotate(this)) {
                        previousAngle = currentAngle;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                int pointerId = event.getPointerId(event.getActionIndex());
                if (pointerId == firstPointerId || pointerId == secondPointerId) {
                    end();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                end();
                break;
        }
        return true;
    }

    /**
     * Rotation since the last consumed event, in degrees within [-180, 180]. It is positive when
     * the fingers turn counterclockwise on screen.
     */
    public float getRotationDegreesDelta() {
        // Screen y grows downwards, so a counterclockwise turn lowers the atan2 angle.
        float delta = previousAngle - currentAngle;
        if (delta > 180) {
            delta -= 360;
        } else if (delta < -180) {
            delta += 360;
        }
        return delta;
    }

    private void end() {
        if (inProgress) {
            listener.onRotateEnd(this);
        }
        inProgress = false;
        firstPointerId = INVALID_POINTER_ID;
        secondPointerId = INVALID_POINTER_ID;
    }

    /**
     * Keeps the last angle when one of the two fingers is missing from the event.
     */
    private float calculateAngle(MotionEvent event) {
        int firstIndex = event.findPointerIndex(firstPointerId);
        int secondIndex = event.findPointerIndex(secondPointerId);
        if (firstIndex < 0 || secondIndex < 0) {
            return currentAngle;
        }
        double dx = event.getX(secondIndex) - event.getX(firstIndex);
        double dy = event.getY(secondIndex) - event.getY(firstIndex);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
