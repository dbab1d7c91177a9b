/*
 * Callback that receives each flat segment Utils produces when subdividing a curve.
 */
package com.welvitia.reader.annotations.geometry;

public interface CurveVisitor {

    void visit(Segment segment);
}
