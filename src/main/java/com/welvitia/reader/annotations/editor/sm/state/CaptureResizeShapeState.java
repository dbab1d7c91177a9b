/*
 * Resize variant for capture mode whose pointer-up hook posts Event.CAPTURE, so lifting the finger
 * after a resize asks the machine for its CAPTURE transition.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.ResizeType;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;

public class CaptureResizeShapeState extends ResizeShapeState {

    public CaptureResizeShapeState(Context context, EventBus eventBus, ResizeType type) {
        super(context, eventBus, type);
    }

    @Override
    protected void onPointerUp() {                      //on Tap Up
        postEvent(Event.CAPTURE);
    }
}
