/*
 * Drawing state for ToolType.LINE; the move visitor adds straight segments for shapes whose line
 * form is LINE and quad curves otherwise.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.tool.ToolType;

public class LineState extends AbstractToolBezierShapeState {

    public LineState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.LINE);
    }
}
