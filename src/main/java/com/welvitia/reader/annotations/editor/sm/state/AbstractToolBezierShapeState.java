/*
 * Fixes the tool type for a drawing state and builds each new stroke shape from the context's
 * provider for that type.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.shape.BezierShape;
import com.welvitia.reader.annotations.tool.ToolType;

public abstract class AbstractToolBezierShapeState extends AbstractDrawBezierShapeState {

    private ToolType type;

    public AbstractToolBezierShapeState(Context context, EventBus eventBus, ToolType type) {
        super(context, eventBus);
        this.type = type;
    }

    @Override
    protected BezierShape createShape() {     //permet de créer une forme
        // The cast requires the provider to return a BezierShape for this type.
        return (BezierShape) context.getShapeProvider().create(type);
    }
}
