/*
 * Carries the point of a touch, taken from a MotionEvent through Utils.motionEventToPoint or given
 * directly; only the point is exposed.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import android.view.MotionEvent;

import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Utils;

public class TouchEvent {
    private MotionEvent event;
    private final Point point;

    public TouchEvent(MotionEvent event) {
        this.event = event;
        this.point = Utils.motionEventToPoint(event);
    }

    /**
     * Leaves event null.
     */
    public TouchEvent(Point point) {
        this.point = point;
    }

    public Point getPoint() {
        return point;
    }
}
