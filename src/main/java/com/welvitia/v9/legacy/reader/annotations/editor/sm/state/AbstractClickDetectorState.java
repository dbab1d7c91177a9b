/*
 * Classifies a pointer down/up pair as a click or a long click by distance and elapsed time, and
 * calls overridable hooks for each; move handling is left to subclasses.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;

public abstract class AbstractClickDetectorState extends AbstractOneHistoryState {

    /**
     * A down/up pair counts as a click only if the pointer moved less than 20 units; it is a short
     * click under 500 ms and a long click otherwise.
     */
    private static final float EPS = 20.0f;
    private static final long LONG_CLICK_TIMEOUT = 500;

    private Point point;
    private long time;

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

        // time now holds the press duration: a down at 1000 and an up at 1300 gives 300, which is
        // a short click.
        time = System.currentTimeMillis() - time;

        if (point != null && point.length(event.getPoint()) < EPS) {
            if (time < LONG_CLICK_TIMEOUT) {
                onClick(event);
            } else {
                onLongClick(event);
            }
            // Clearing point means a second up without a new down cannot fire another click.
            point = null;
        }
    }

    protected void onClick(TouchEvent event) {
    }

    protected void onLongClick(TouchEvent event) {
    }
}
