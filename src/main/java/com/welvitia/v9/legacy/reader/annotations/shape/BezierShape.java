/*
 * Freehand shape built from a list of segments and curves, kept in step with an Android Path that
 * is used for drawing and with an expanding frame used for bounds. Each accepted segment is added
 * to the list, appended to the path through curvesVisitor and united into the frame, either one at
 * a time through add or all together through setCurves. Hit testing and transforms walk the same
 * segment list, so list, path and frame have to change together.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import com.welvitia.v9.legacy.reader.annotations.geometry.Circle;
import com.welvitia.v9.legacy.reader.annotations.geometry.CollisionUtils;
import com.welvitia.v9.legacy.reader.annotations.geometry.CubicBezierCurve;
import com.welvitia.v9.legacy.reader.annotations.geometry.Curve;
import com.welvitia.v9.legacy.reader.annotations.geometry.ExpandRect;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.geometry.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BezierShape extends LineStyleShape {
    /**
     * Length that a new segment has to exceed to be kept once at least one segment exists.
     */
    private static final float DASH_PERIOD = 4.0f;
    protected List<Segment> curves = new ArrayList<>();

    protected Path path = new Path();

    /**
     * Every segment starts its own subpath with moveTo at its begin point, so the path is a series
     * of separate pieces even where segments join.
     */
    private final com.welvitia.v9.legacy.reader.annotations.geometry.Visitor curvesVisitor = new com.welvitia.v9.legacy.reader.annotations.geometry.Visitor() {
        @Override
        public void visit(Segment segment) {
            moveTo(segment);
            path.lineTo(segment.end.x, segment.end.y);
        }

        private void moveTo(Segment segment) {
            path.moveTo(segment.begin.x, segment.begin.y);
        }

        @Override
        public void visit(QuadBezierCurve curve) {
            moveTo(curve);
            path.quadTo(curve.control.x, curve.control.y, curve.end.x, curve.end.y);
        }

        @Override
        public void visit(CubicBezierCurve curve) {
            moveTo(curve);
            path.cubicTo(curve.control.x, curve.control.y, curve.control2.x, curve.control2.y, curve.end.x, curve.end.y);
        }
    };


    protected BezierShape() {
        clearFrame();
    }

    /**
     * A fresh ExpandRect, which frame.union then grows, so bounds are rebuilt from nothing.
     */
    protected void clearFrame() {
        frame = new ExpandRect();
    }

    public List<Segment> getCurves() {
        return curves;
    }

    /**
     * A non-null list rebuilds the path and frame from scratch. A null list is stored as is, while
     * the path and frame keep their previous contents.
     */
    public void setCurves(List<Segment> curves) {
        this.curves = curves;
        if (curves != null) {
            clearFrame();
            path.reset();
            for (Segment curve : curves) {
                drawSegment(curve);
                updateFrame(curve);
            }
        }
    }

    protected void drawSegment(Segment segment) {
        segment.accept(curvesVisitor);
    }

    protected void updateFrame(Curve segment) {
        updateFrame(segment, thickness);
    }

    /**
     * The frame becomes the union of the segments that Utils.visitBezierCurve produces for the
     * curve at the given thickness.
     */
    protected void updateFrame(Curve segment, int thickness1) {
        for (Segment s : Utils.visitBezierCurve(segment, thickness1)) {
            frame.union(s);
        }
    }

    /**
     * The first segment is always kept. A later one has its begin moved to the previous end and is
     * kept only if its length is then over 4, so a length of 3 is dropped and 5 is kept.
     */
    public void add(Segment segment) {
        Point lastPoint = getLastPoint();
        // skip segments that are too short to be worth drawing
        if (lastPoint == null || calcLength(lastPoint, segment) > DASH_PERIOD) {
            curves.add(segment);
            drawSegment(segment);
            updateFrame(segment);
        }
    }

    private Point getLastPoint() {
        if (!curves.isEmpty()) {
            return curves.get(curves.size() - 1).end;
        }
        return null;
    }

    /**
     * Changes the segment itself, even if add then rejects it, so kept segments always start where
     * the previous one ended.
     */
    private float calcLength(Point lastPoint, Segment segment) {
        segment.begin = lastPoint;
        return segment.length();
    }

    /**
     * Tests each piece from Utils.visitBezierCurve against the circle, rather than using the frame
     * test in Drawable, so touching empty space inside the frame is not a hit.
     */
    @Override
    public boolean intersects(Circle circle) {
        for (Segment segment : curves) {
            for (Segment bezier : Utils.visitBezierCurve(segment, thickness)) {
                if (CollisionUtils.isIntersect(circle, bezier)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * Maps the frame, path and segments with the same matrix. Unlike Drawable.transform, it does
     * not call onSizeChanged.
     */
    @Override
    public void transform(Matrix matrix) {
        matrix.mapRect(frame);
        transformPath(matrix);
    }

    public void transformPath(Matrix matrix) {
        path.transform(matrix);
        for (Segment segment : curves) {
            segment.transform(matrix);
        }
    }

    /**
     * Double dispatch: this calls the visitor's BezierShape overload.
     */
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }
}
