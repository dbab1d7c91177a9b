/*
 * Freehand drawing state bound to the PENCIL tool; all stroke handling comes from
 * AbstractToolBezierShapeState, configured by the tool type.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class PencilState extends AbstractToolBezierShapeState {

    public PencilState(Context initialContext, EventBus bus) {
        super(initialContext, bus, ToolType.PENCIL);
    }

}
