/*
 * Single-callback sink receiving the straight pieces a curve is flattened into.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

public interface CurveVisitor {
    void visit(Segment segment);
}
