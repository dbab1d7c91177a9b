package com.welvitia.reader.annotations.geometry;

/**
 * Interface implemented by objects which visit {@link Visitable} objects.
 */
public interface Visitor {

    /**
     * Visits a {@link Segment}.
     *
     * @param s The {@link Segment} to visit
     */
    void visit(final Segment s);

    /**
     * Visits a {@link QuadBezierCurve}.
     *
     * @param qbc The {@link QuadBezierCurve} to visit
     */
    void visit(final QuadBezierCurve qbc);

    /**
     * Visits a {@link CubicBezierCurve}.
     *
     * @param cbc The {@link CubicBezierCurve} to visit
     */
    void visit(final CubicBezierCurve cbc);

}
