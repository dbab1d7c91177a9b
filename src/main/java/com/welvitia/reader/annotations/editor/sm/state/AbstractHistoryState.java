/*
 * Keeps a bounded history of recent touch events for one gesture. Pointer down records the event,
 * and each move first hands the earlier events to the abstract onPointerMove, then records the new
 * one. Pointer up clears everything.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;

import java.util.AbstractCollection;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.queue.CircularFifoQueue;

public abstract class AbstractHistoryState extends AbstractEditorState {

    protected final AbstractCollection<TouchEvent> buffer;

    public AbstractHistoryState(Context context, EventBus eventBus, int capacity) {
        super(context, eventBus);
        // CircularFifoQueue drops its oldest element when full, so the buffer never holds more
        // than capacity events.
        buffer = new CircularFifoQueue<>(capacity);   // Queue possède une capacité donnée
    }

    @Override
    public void onPointerDown(TouchEvent event) {  //when Tap Down
        addToHistory(event);
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        clearHistory();
    }

    @Override
    public void onPointerMove(TouchEvent event) { // lorsque tu déplace le TouchEvent
        if (!buffer.isEmpty()) {
            onPointerMove(buffer, event);
        }
        addToHistory(event);
    }

    public abstract void onPointerMove(Collection<TouchEvent> buffer, TouchEvent event);

    protected void clearHistory() {   // efface l'historique
        buffer.clear();
    }

    protected void addToHistory(TouchEvent event) { // ajoute un évent à l'historique
        buffer.add(event);
    }

    protected TouchEvent getLast() { //permet de retourner le dernier évent
        return get(0);
    }

    /**
     * The index counts back from the newest event: with three stored, get(0) reads position 2 and
     * get(2) reads position 0, and an empty buffer has no valid index.
     */
    protected TouchEvent get(int index) {                       // permet de retourner l'évent donné
        return CollectionUtils.get(buffer, buffer.size() - index - 1);
    }
}
