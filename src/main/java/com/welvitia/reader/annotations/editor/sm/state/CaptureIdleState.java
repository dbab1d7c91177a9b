/*
 * Editor state that keeps every callback at its no-op default, so touches, drawing and gestures
 * are ignored.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;

public class CaptureIdleState extends AbstractEditorState {

    public CaptureIdleState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }


}
