/*
 * Smooths pointer moves into quadratic pieces using midpoints. Each large enough move reports a
 * curve that starts at the previous midpoint, is controlled by the previous point and ends at the
 * new midpoint.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Utils;

public abstract class AbstractTwoHistoryState extends AbstractEditorState {

    private static final int TOUCH_TOLERANCE = 4;

    private Point begin;
    private Point last;

    public AbstractTwoHistoryState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        begin = event.getPoint();
        last = event.getPoint();
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        begin = null;
        last = null;
    }

    @Override
    public void onPointerMove(TouchEvent event) {
        Point point = event.getPoint();

        Point diff = Utils.difference(last, point).abs();
        // Moves under 4 units on both axes are ignored and do not update last, so small jitter
        // builds up until it crosses the tolerance.
        if (diff.x >= TOUCH_TOLERANCE || diff.y >= TOUCH_TOLERANCE) {
            // Example: begin (0,0), last (0,0) and point (10,0) give middle (5,0), so the curve
            // runs (0,0) to (5,0) with control (0,0); begin then becomes (5,0) and last (10,0).
            Point middle = point.add(last).mul(0.5f);
            onPointerMove(begin.copy(), last.copy(), middle.copy());
            last = point;
            begin = middle;
        }
    }

    public abstract void onPointerMove(Point begin, Point control, Point end);
}
