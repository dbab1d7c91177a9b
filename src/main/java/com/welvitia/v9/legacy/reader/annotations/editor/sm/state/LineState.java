/*
 * Line tool: draws a shape that the provider makes for the LINE type; with the LINE form, the
 * drawing visitor adds straight segments from the press point.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class LineState extends AbstractToolBezierShapeState {

    public LineState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.LINE);
    }
}
