/*
 * Straight segment between two Points, serving as the base of the Bézier classes. It stores the
 * given Points without copying, so offset and transform mutate them wherever callers share them;
 * copy() gives independent endpoints.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

import android.graphics.Matrix;

import java.util.List;

public class Segment implements Visitable, Curve {

    public Point begin;
    public Point end;

    public Segment(List<Point> points) {
        this(points.get(0), points.get(1));
    }

    public Segment(Point begin, Point end) {
        this.begin = begin;
        this.end = end;
    }

    public Segment copy() {
        return new Segment(new Point(begin), new Point(end));
    }

    public void offset(Point p) {
        begin.offset(p);
        end.offset(p);
    }

    @Override
    public Point calculatePoint(float t) {
        // Linear interpolation: t=0 gives begin, t=1 gives end, t=0.5 the midpoint.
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
