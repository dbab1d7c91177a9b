/*
 * A Bezier stroke that reports the pencil tool type and inherits all of its drawing.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class PencilBezierShape extends BezierShape {


    @Override
    public Object getType() {
        return ToolType.PENCIL;
    }
}
