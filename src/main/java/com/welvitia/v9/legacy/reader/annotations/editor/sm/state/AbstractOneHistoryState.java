/*
 * Narrows the history callback to pairs: with a one-slot buffer, each move is reported together
 * with the single previous event.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;

import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;

public abstract class AbstractOneHistoryState extends AbstractHistoryState {

    private static final int HISTORY_SIZE = 1;

    public AbstractOneHistoryState(Context context, EventBus eventBus) {
        super(context, eventBus, HISTORY_SIZE);
    }

    @Override
    public void onPointerMove(Collection<TouchEvent> history, TouchEvent event) {
        TouchEvent last = null;

        if (!history.isEmpty()) {
            last = CollectionUtils.get(history, 0);
        }

        // The older, buffered event goes in the first argument and the current event in the
        // second.
        if (last != null) {
            onPointerMove(last, event);
        }
    }

    public abstract void onPointerMove(TouchEvent first, TouchEvent last);
}
