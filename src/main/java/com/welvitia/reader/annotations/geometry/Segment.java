/*
 * Straight segment between two points, and the base of the Bezier curves; it is visitable and
 * evaluates as a Curve.
 */
package com.welvitia.reader.annotations.geometry;

import android.graphics.Matrix;

import java.util.List;

public class Segment implements Visitable, Curve {

    public Point begin;
    public Point end;

    public Segment(List<Point> points) {
        this(points.get(0), points.get(1));
    }

    /**
     * The points are stored by reference, so offset and transform also move them for any other
     * holder; copy makes independent points.
     */
    public Segment(Point begin, Point end) {
        this.begin = begin;
        this.end = end;
    }

    public Segment copy() {
        return new Segment(new Point(begin), new Point(end));
    }

    public void offset(Point point) {
        begin.offset(point);
        end.offset(point);
    }

    @Override
    public Point calculatePoint(float t) {
        // Linear interpolation: t = 0.25 gives three quarters of begin plus one quarter of end.
        return begin.mul(1 - t).add(end.mul(t));
    }

    public void transform(Matrix matrix) {
        begin.transform(matrix);
        end.transform(matrix);
    }

    public float length() {
        return begin.length(end);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
