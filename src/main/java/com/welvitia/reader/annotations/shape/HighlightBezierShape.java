/*
 * A Bezier stroke shape that reports HIGHLIGHT as its tool type.
 */
package com.welvitia.reader.annotations.shape;

import com.welvitia.reader.annotations.tool.ToolType;

public class HighlightBezierShape extends BezierShape {

    @Override
    public Object getType() {
        return ToolType.HIGHLIGHT;
    }
}
