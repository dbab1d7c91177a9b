package com.welvitia.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import com.welvitia.reader.annotations.geometry.Circle;
import com.welvitia.reader.annotations.geometry.CollisionUtils;
import com.welvitia.reader.annotations.geometry.CubicBezierCurve;
import com.welvitia.reader.annotations.geometry.Curve;
import com.welvitia.reader.annotations.geometry.ExpandRect;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.geometry.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Freehand shape built from segments. The path is what gets drawn, the curves are what get
 * hit-tested and transformed, and the frame is the union of their bounds, so all three must change
 * together.
 */
public abstract class BezierShape extends LineStyleShape {

    /* Constant: DASH_PERIOD. */
    private static final float DASH_PERIOD = 4.0f;

    /* Field: curves. */
    protected List<Segment> curves = new ArrayList<Segment>();

    /* Field: path. */
    protected Path path = new Path();

    /* Field: curvesVisitor. */
    private com.welvitia.reader.annotations.geometry.Visitor curvesVisitor = new com.welvitia.reader.annotations.geometry.Visitor() {

        @Override
        public void visit(Segment segment) {
            // Each segment starts its own subpath at its begin point, so consecutive segments are
            // not joined into one.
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
            path.cubicTo(curve.control.x, curve.control.y, curve.control2.x, curve.control2.y,
                    curve.end.x, curve.end.y);
        }
    };

    /**
     * Instantiates a new bezier shape.
     */
    protected BezierShape() {
        clearFrame();
    }

    /**
     * Clear frame.
     */
    protected void clearFrame() {
        // The frame only grows through union while segments are added; this is the only place it
        // is reset.
        frame = new ExpandRect();
    }

    /**
     * Gets the curves.
     *
     * @return the curves
     */
    public List<Segment> getCurves() {
        return curves;
    }

    /**
     * Sets the curves.
     *
     * @param curves the new curves
     */
    public void setCurves(List<Segment> curves) {
        this.curves = curves;
        // A null list is stored but the previous path and frame are kept; otherwise both are
        // rebuilt from scratch.
        if (curves != null) {
            clearFrame();
            path.reset();
            for (Segment curve : curves) {
                drawSegment(curve);
                updateFrame(curve);
            }
        }
    }

    /**
     * Draw segment.
     *
     * @param segment the segment
     */
    protected void drawSegment(Segment segment) {
        segment.accept(curvesVisitor);
    }

    /**
     * Update frame.
     *
     * @param segment the segment
     */
    protected void updateFrame(Curve segment) {
        updateFrame(segment, thickness);
    }

    /**
     * Update frame.
     *
     * @param segment      the segment
     * @param thickness the thickness
     */
    protected void updateFrame(Curve segment, int thickness) {
        // The frame takes in every bounding segment Utils.visitBezierCurve yields for the curve at
        // the given thickness.
        for (Segment bounding : Utils.visitBezierCurve(segment, thickness)) {
            this.frame.union(bounding);
        }
    }

    /**
     * Adds the segment unless it is too short after the last point.
     *
     * @param segment the segment
     */
    public void add(Segment segment) {
        Point lastPoint = getLastPoint();
        // calcLength sets the segment's begin to the last point, so a kept segment always starts
        // where the previous one ended. If that gap is 4 or less it is dropped. The first segment
        // is always kept.
        boolean isIgnore = lastPoint != null && calcLength(lastPoint, segment) <= DASH_PERIOD;
        if (!isIgnore) {
            curves.add(segment);
            drawSegment(segment);
            updateFrame(segment);
        }
    }

    /**
     * Gets the last point.
     *
     * @return the last point
     */
    private Point getLastPoint() {
        Point lastPoint = null;
        if (!curves.isEmpty()) {
            Segment lastSegment = curves.get(curves.size() - 1);
            lastPoint = lastSegment.end;
        }
        return lastPoint;
    }

    /**
     * Calc length.
     *
     * @param lastPoint the last point
     * @param segment   the segment
     * @return the float
     */
    private float calcLength(Point lastPoint, Segment segment) {
        // Changes the argument even when the segment is then ignored.
        segment.begin = lastPoint;
        return segment.length();
    }

    @Override
    public boolean intersects(Circle circle) {
        for (Segment curve : curves) {
            // The hit test uses the curves' bounding segments, not the frame, so empty areas
            // inside the frame don't count.
            for (Segment segment : Utils.visitBezierCurve(curve, thickness)) {
                if (CollisionUtils.isIntersect(circle, segment)) {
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
     * Transform curves.
     *
     * @param matrix the matrix
     */
    @Override
    public void transform(Matrix matrix) {
        // Frame, path and curves are all mapped with the same matrix so drawing and hit testing
        // stay in step; onSizeChanged is not called here.
        matrix.mapRect(frame);
        transformPath(matrix);
    }

    /**
     * Transform path.
     *
     * @param matrix the matrix
     */
    public void transformPath(Matrix matrix) {
        // Leaves the frame untouched; callers using this directly must map the frame themselves.
        path.transform(matrix);
        for (Segment segment : curves) {
            segment.transform(matrix);
        }
    }

    @Override
    public void accept(com.welvitia.reader.annotations.shape.Visitor visitor) {
        visitor.visit(this);
    }
}
