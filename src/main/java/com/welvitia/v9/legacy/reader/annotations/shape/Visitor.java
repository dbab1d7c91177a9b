/*
 * Callback set with one visit overload per Bezier shape class.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

public interface Visitor {
    void visit(BezierShape visitable);

    void visit(LineBezierShape bezierShape);
}
