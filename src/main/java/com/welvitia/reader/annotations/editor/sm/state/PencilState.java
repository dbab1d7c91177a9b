/*
 * Freehand drawing state whose strokes come from the shape provider for ToolType.PENCIL and are
 * extended through the inherited move visitor.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.tool.ToolType;

public class PencilState extends AbstractToolBezierShapeState {

    public PencilState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.PENCIL);
    }
}
