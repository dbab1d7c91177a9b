/*
 * With a history of one, each move is reported as a pair of the previous and the current event.
 * Down at A, then moves to B and C, give (A, B) and then (B, C), because adding B pushed A out.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractOneHistoryState extends AbstractHistoryState {

    private static final int HISTORY_SIZE = 1;

    public AbstractOneHistoryState(Context context, EventBus eventBus) {
        super(context, eventBus, HISTORY_SIZE);
    }

    @Override
    public void onPointerMove(Collection<TouchEvent> buffer, TouchEvent event) { // lorsque tu déplace l'évent
        TouchEvent oldEvent = null;
        if (!buffer.isEmpty()) {
            oldEvent = CollectionUtils.get(buffer, 0);
        }
        if (null != oldEvent) {
            onPointerMove(oldEvent, event);
        }
    }

    public abstract void onPointerMove(TouchEvent oldEvent, TouchEvent currentEvent);
}
