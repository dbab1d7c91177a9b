/*
 * A Bezier stroke that reports the pencil tool as its type and inherits all drawing from
 * BezierShape.
 */
package com.welvitia.reader.annotations.shape;

import com.welvitia.reader.annotations.tool.ToolType;

/**
 * Represents a Pencil stroke.
 */
public class PencilBezierShape extends BezierShape {

    @Override
    public Object getType() {
        return ToolType.PENCIL;
    }

}
