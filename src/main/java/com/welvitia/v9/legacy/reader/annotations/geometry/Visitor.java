/*
 * Per-type callbacks for Segment, quadratic and cubic curves, selected by each class's accept.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

public interface Visitor {

    void visit(Segment bezierCurve);

    void visit(QuadBezierCurve quadBezierCurve);

    void visit(CubicBezierCurve cubicBezierCurve);
}
