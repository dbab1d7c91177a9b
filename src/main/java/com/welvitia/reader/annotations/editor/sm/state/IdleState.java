/*
 * Selection state for the editor: a click or long click on a shape makes it the active shape,
 * redraws and posts SELECT_SHAPE. A long click also shows the popup.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.shape.Shape;

public class IdleState extends AbstractClickDetectorState {

    public IdleState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    protected void onClick(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        if (null != shape) {                                 
            context.setActiveShape(shape);
            context.invalidate();
            postEvent(Event.SELECT_SHAPE);           
        }
    }

    @Override    
    protected void onLongClick(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        if (null != shape) {
            context.setActiveShape(shape);                                  
            context.invalidate();
            postEvent(Event.SELECT_SHAPE);
            // The popup is shown only after SELECT_SHAPE has been posted.
            context.showPopup();
        }
    }

    /**
     * Left empty, so a drag in this state changes nothing.
     */
    @Override
    public void onPointerMove(TouchEvent oldEvent, TouchEvent currentEvent) {
    }
}
