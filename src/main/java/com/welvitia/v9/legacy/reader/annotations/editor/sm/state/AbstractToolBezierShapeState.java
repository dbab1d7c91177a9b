/*
 * Supplies the drawn shape for freehand tools by asking the context's shape provider for the
 * configured tool type.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.shape.BezierShape;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public abstract class AbstractToolBezierShapeState extends AbstractDrawBezierShapeState {

    private final ToolType type;

    public AbstractToolBezierShapeState(Context context, EventBus eventBus, ToolType type) {
        super(context, eventBus);

        this.type = type;
    }

    @Override
    protected BezierShape createShape() {
        // The cast requires the provider to return a BezierShape for this type; any other shape
        // fails with ClassCastException.
        return (BezierShape) context.getShapeProvider().create(type);
    }
}
