/*
 * Quadratic Bézier curve stored as a Segment from begin to end plus one control point. Transforms
 * reach all three points. length() draws the curve into an android Path and measures it, so a
 * subclass changes what is measured by overriding drawOnPath.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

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
        // Weights (1-t)², 2t(1-t), t²; at t=0.5 they are 1/4, 1/2, 1/4.
        return begin.mul((float) Math.pow(1 - t, 2))
                .add(control.mul(2*t*(1 - t)))
                .add(end.mul((float) Math.pow(t, 2)));
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        control.transform(matrix);
    }

    /**
     * Arc length of the drawn curve rather than the begin-end chord that Segment.length() returns.
     */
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
