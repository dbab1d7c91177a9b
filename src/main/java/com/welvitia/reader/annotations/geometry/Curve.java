/*
 * Parametric curve; Utils samples calculatePoint for t between 0 and 1.
 */
package com.welvitia.reader.annotations.geometry;

public interface Curve extends Visitable {

    Point calculatePoint(float t);
}
