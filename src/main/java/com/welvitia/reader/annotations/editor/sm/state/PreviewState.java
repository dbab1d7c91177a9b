/*
 * Read-only editor state: pointer movement is ignored, and each click recognized by the
 * click-detecting base class goes to the shape under the touch point. A click on empty space does
 * nothing.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.shape.Shape;

public class PreviewState extends AbstractClickDetectorState {

    public PreviewState(com.welvitia.reader.annotations.editor.sm.Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerMove(TouchEvent previous, TouchEvent current) {
    }

    @Override
    protected void onClick(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        if (shape != null) shape.onClick();
    }
}
