/*
 * A Bezier stroke that reports the highlight tool type and inherits all of its drawing.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class HighlightBezierShape extends BezierShape {


    @Override
    public Object getType() {
        return ToolType.HIGHLIGHT;
    }
}
