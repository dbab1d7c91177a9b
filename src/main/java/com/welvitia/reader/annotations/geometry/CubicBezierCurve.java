/*
 * Cubic Bezier curve that adds a second control point to the quadratic parent. Length comes from
 * the parent, which measures the path this class draws with cubicTo.
 */
package com.welvitia.reader.annotations.geometry;

import android.graphics.Matrix;
import android.graphics.Path;

import java.util.List;

public class CubicBezierCurve extends QuadBezierCurve {

    public Point control2;

    public CubicBezierCurve(List<Point> points) {
        this(points.get(0), points.get(1), points.get(2), points.get(3));
    }

    public CubicBezierCurve(Point begin, Point control1, Point control2, Point end) {
        super(begin, control1, end);
        this.control2 = control2;
    }

    @Override
    public Point calculatePoint(float t) {
        return begin.mul(((float) Math.pow(1 - t, 3)))
                .add(control.mul(3 * (float) Math.pow(1 - t, 2) * t))
                .add(control2.mul(3 * (1 - t) * t * t))
                .add(end.mul((float) Math.pow(t, 3)));
    }

    @Override
    public void transform(Matrix m) {
        super.transform(m);
        control2.transform(m);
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
