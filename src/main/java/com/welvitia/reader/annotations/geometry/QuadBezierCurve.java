/*
 * Quadratic Bezier curve built on Segment, adding one control point. Its length is measured on an
 * Android Path drawn by drawOnPath, which the cubic subclass overrides.
 */
package com.welvitia.reader.annotations.geometry;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.List;

public class QuadBezierCurve extends Segment {

    public Point control;

    public QuadBezierCurve(List<Point> points) {
        this(points.get(0), points.get(1), points.get(2));
    }

    public QuadBezierCurve(Point begin, Point control, Point end) {
        super(begin, end);
        this.control = control;
    }

    @Override
    public Point calculatePoint(float t) {
        return begin.mul(((float) Math.pow(1 - t, 2)))
                .add(control.mul(2 * t * (1 - t)))
                .add(end.mul((float) Math.pow(t, 2)));
    }

    @Override
    public void transform(Matrix m) {
        super.transform(m);
        control.transform(m);
    }

    @Override
    public float length() {
        Path path = new Path();
        drawOnPath(path);
        PathMeasure pathMeasure = new PathMeasure(path, false);
        return pathMeasure.getLength();
    }

    protected void drawOnPath(Path path) {
        path.moveTo(begin.x, begin.y);
        path.quadTo(control.x, control.y, end.x, end.y);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
