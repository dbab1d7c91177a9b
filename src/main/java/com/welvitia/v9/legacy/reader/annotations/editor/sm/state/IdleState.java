/*
 * Default editing state that selects shapes by tapping. A click or long click on a shape makes it
 * active, redraws and posts SELECT_SHAPE, and a long click also shows the popup. Drags do nothing.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class IdleState extends AbstractClickDetectorState {

    public IdleState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerMove(TouchEvent event, TouchEvent last) {
    }

    @Override
    protected void onClick(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        // A tap that hits no shape does nothing and leaves the state as it is.
        if (shape != null) {
            context.setActiveShape(shape);
            context.invalidate();
            postEvent(Event.SELECT_SHAPE);
        }
    }

    @Override
    protected void onLongClick(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        if (shape != null) {
            context.setActiveShape(shape);
            context.invalidate();
            postEvent(Event.SELECT_SHAPE);
            // The popup is requested only after the selection event has been posted.
            context.showPopup();
        }
    }
}
