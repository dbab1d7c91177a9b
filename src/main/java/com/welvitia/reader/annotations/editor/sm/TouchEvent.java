/*
 * Holds a touch as a Point. When built from a MotionEvent it also keeps the event; the Point-only
 * constructor leaves the event null.
 */
package com.welvitia.reader.annotations.editor.sm;

import android.view.MotionEvent;

import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Utils;

public class TouchEvent {

    private Point point;
    private MotionEvent event;

    public TouchEvent(MotionEvent event) {
        this.event = event;
        // The MotionEvent is converted to a Point once here, and getPoint returns that stored
        // Point.
        this.point = Utils.motionEventToPoint(event);
    }

    public TouchEvent(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }
}
