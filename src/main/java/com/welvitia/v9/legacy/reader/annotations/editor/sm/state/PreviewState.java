/*
 * Read-only interaction state where taps go to the shape under the finger and drags do nothing.
 * The click-detector base decides when a touch counts as a click, and then calls onClick.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class PreviewState extends AbstractClickDetectorState {

    public PreviewState(Context initialContext, EventBus bus) {
        super(initialContext, bus);
    }

    @Override
    protected void onClick(TouchEvent event) {
        // When no shape lies under the tap, findShape gives null and the tap is dropped.
        Shape shape = context.findShape(event.getPoint());
        if (shape != null) shape.onClick();
    }

    /**
     * An empty override, so dragging in preview never moves or changes a shape.
     */
    @Override
    public void onPointerMove(TouchEvent event, TouchEvent moveEvent) {
        // Ignore
    }

}
