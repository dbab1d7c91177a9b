/*
 * Declares one visit overload for each of two Bezier shape types.
 */
package com.welvitia.reader.annotations.shape;

public interface Visitor {

    void visit(BezierShape bezierShape);

    void visit(LineBezierShape lineBezierShape);
}
