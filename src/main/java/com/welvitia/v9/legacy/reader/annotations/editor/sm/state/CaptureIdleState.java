/*
 * Capture-mode state with no behaviour of its own: every callback keeps the empty defaults of the
 * editor base.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;

public class CaptureIdleState extends AbstractEditorState {

    public CaptureIdleState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }
}
