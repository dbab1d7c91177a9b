/*
 * Tells clicks from long clicks. Pointer down records the point and the time, and pointer up
 * measures how long the press lasted and how far the pointer ended from its start. If it stayed
 * under 20 units away, it calls onClick or onLongClick. Both hooks are empty here, and subclasses
 * override the one they need.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.Point;

public abstract class AbstractClickDetectorState extends AbstractOneHistoryState {

    private Point point;
    private long time;

    private final static float EPS = 20;
    private final static long LONG_CLICK_TIMEOUT = 500;

    public AbstractClickDetectorState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        super.onPointerDown(event);
        point = event.getPoint();
        time = System.currentTimeMillis();
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        super.onPointerUp(event);

        // The time field now holds the press duration: down at 1000 ms and up at 1600 ms gives
        // 600, which reaches the 500 ms limit and counts as a long click.
        time = System.currentTimeMillis() - time;

        if (null != point && point.length(event.getPoint()) < EPS) {
            if (time < LONG_CLICK_TIMEOUT) {
                onClick(event);
            } else {
                onLongClick(event);
            }
            point = null;
        }
    }

    protected void onClick(TouchEvent event) {
    }

    protected void onLongClick(TouchEvent event) {
    }
}
