/*
 * Freehand drawing state whose strokes are built by the shape provider for ToolType.HIGHLIGHT and
 * extended through the inherited move visitor.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.tool.ToolType;

public class HighlightState extends AbstractToolBezierShapeState {

    public HighlightState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.HIGHLIGHT);
    }
}
