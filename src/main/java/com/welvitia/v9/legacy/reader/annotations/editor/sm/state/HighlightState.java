/*
 * Freehand highlight tool: draws a shape that the provider makes for the HIGHLIGHT type, built
 * from smoothed pointer moves and added on release.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class HighlightState extends AbstractToolBezierShapeState {

    public HighlightState(Context context, EventBus eventBus) {
        super(context, eventBus, ToolType.HIGHLIGHT);
    }
}
