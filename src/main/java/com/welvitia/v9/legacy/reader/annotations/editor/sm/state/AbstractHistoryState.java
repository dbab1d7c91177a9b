/*
 * Keeps a bounded ring buffer of recent touch events for one gesture. A down seeds it, each move
 * passes the buffered history and the new event to the subclass before appending, and an up clears
 * it.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;

import java.util.AbstractCollection;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.queue.CircularFifoQueue;

public abstract class AbstractHistoryState extends AbstractEditorState {

    protected final AbstractCollection<TouchEvent> buffer;

    public AbstractHistoryState(Context context, EventBus eventBus, int bufferSize) {
        super(context, eventBus);

        // CircularFifoQueue evicts the oldest entry once bufferSize is reached, so the buffer
        // never grows beyond that size.
        buffer = new CircularFifoQueue<>(bufferSize);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        addToHistory(event);
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        clearHistory();
    }

    @Override
    public void onPointerMove(TouchEvent event) {
        // The subclass sees a history without the current event, which is appended only
        // afterwards.
        if (!buffer.isEmpty()) {
            onPointerMove(buffer, event);
        }
        addToHistory(event);
    }

    public abstract void onPointerMove(Collection<TouchEvent> history, TouchEvent event);

    protected void clearHistory() {
        buffer.clear();
    }

    protected void addToHistory(TouchEvent event) {
        buffer.add(event);
    }

    protected TouchEvent getLast() {
        return get(0);
    }

    /**
     * Index 0 is the newest event: with 3 buffered events, get(0) reads position 2 and get(2)
     * reads position 0.
     */
    protected TouchEvent get(int i) {
        return CollectionUtils.get(this.buffer, buffer.size() - i - 1);
    }
}
