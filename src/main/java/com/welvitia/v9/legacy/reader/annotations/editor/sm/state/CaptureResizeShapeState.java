/*
 * Resize state for the capture frame that posts the CAPTURE event when the pointer is released.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeType;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;

public class CaptureResizeShapeState extends ResizeShapeState {

    public CaptureResizeShapeState(Context context, EventBus eventBus, ResizeType type) {
        super(context, eventBus, type);
    }

    @Override
    protected void onPointerUp() {
        postEvent(Event.CAPTURE);
    }
}
