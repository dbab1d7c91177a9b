/*
 * Cubic Bézier curve built on the quadratic class, reusing its control point as the first control
 * and adding a second. Evaluation, transforms and path drawing extend the inherited ones. The
 * inherited length() calls this class's drawOnPath, so it measures the cubic.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

public class CubicBezierCurve extends QuadBezierCurve {

    public Point control2;

    /**
     * Takes the first four list entries; extra entries are ignored.
     */
    public CubicBezierCurve(List<Point> points) {
        this(points.get(0), points.get(1), points.get(2), points.get(3));
    }

    public CubicBezierCurve(Point begin, Point control1, Point control2, Point end) {
        super(begin, control1, end);
        this.control2 = control2;
    }

    @Override
    public Point calculatePoint(float t) {
        // Bernstein weights (1-t)³, 3t(1-t)², 3t²(1-t), t³; at t=0.5 they are 1/8, 3/8, 3/8, 1/8.
        return begin.mul((float) Math.pow(1 - t, 3))
                .add(control.mul((float) Math.pow(1 - t, 2) * 3 * t))
                .add(control2.mul(3 * t * t * (1 - t)))
                .add(end.mul((float) Math.pow(t, 3)));
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        control2.transform(matrix);
    }

    @Override
    protected void drawOnPath(Path path) {
        path.moveTo(begin.x, begin.y);
        path.cubicTo(control.x, control.y, control2.x, control2.y, end.x, end.y);
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
