/*
 * Parametric curve: calculatePoint maps t in [0,1] to a point; it can also accept a Visitor.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

public interface Curve extends Visitable {

    Point calculatePoint(float t);
}
