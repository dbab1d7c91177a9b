/*
 * Flattens curves into short segments and builds stroke outlines from them.
 * visitBezierCurveFunction halves the parameter range recursively and passes flat pieces to a
 * CurveVisitor. The public visitBezierCurve dispatches on curve type through a Visitor and turns
 * each piece into two parallel edges, half the width to either side.
 */
package com.welvitia.reader.annotations.geometry;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class Utils {

    private Utils() {
        throw new UnsupportedOperationException();
    }

    public static Point motionEventToPoint(MotionEvent event) {
        return new Point(event.getX(), event.getY());
    }


    /**
     * Either argument being null gives a zero vector instead of an exception.
     */
    public static Point difference(Point p1, Point p2) {
        if (p1 == null || p2 == null) return new Point();
        return p1.sub(p2);
    }

    // Recursively splits the curve until each piece is short enough to be treated as a segment
    private static void visitBezierCurveFunction(CurveVisitor visitor, final Curve curve, float aStart, float aEnd) {
        float aMid = (aStart + aEnd) / 2.0f;

        Point mid = curve.calculatePoint(aMid);
        Point start = curve.calculatePoint(aStart);
        Point end = curve.calculatePoint(aEnd);


        // A half whose endpoints are farther apart than sqrt(5), about 2.24 units, is split again;
        // otherwise it is emitted as one segment. Pieces therefore come out in order from t = 0 to
        // t = 1.
        if (start.length(mid) > Math.sqrt(5.0))
            visitBezierCurveFunction(visitor, curve, aStart, aMid);
        else
            visitor.visit(new Segment(start, mid));


        if (end.length(mid) > Math.sqrt(5.0))
            visitBezierCurveFunction(visitor, curve, aMid, aEnd);
        else
            visitor.visit(new Segment(mid, end));
    }

    private static void visitBezierCurve(CurveVisitor visitor, final Curve curve) {
        visitBezierCurveFunction(visitor, curve, 0, 1);
    }

    /**
     * Collects the curve's pieces into a list in visit order.
     */
    private static List<Segment> visitBezierCurve(Curve curve) {
        final List<Segment> segments = new ArrayList<>();
        visitBezierCurve(new CurveVisitor() {
            @Override
            public void visit(Segment segment) {
                segments.add(segment);
            }
        }, curve);
        return segments;
    }

    public static List<Segment> visitBezierCurve(Curve curve, final float width) {
        final List<Segment> segments = new ArrayList<>();
        final float halfWidth = width / 2F;

        curve.accept(new Visitor() {
            @Override
            public void visit(Segment segment) {
                visitSegment(segment);
            }

            @Override
            public void visit(QuadBezierCurve curve) {
                visitCurve(curve);
            }

            @Override
            public void visit(CubicBezierCurve curve) {
                visitCurve(curve);
            }

            private void visitCurve(Curve bezier) {
                Utils.visitBezierCurveFunction(new CurveVisitor() {
                    @Override
                    public void visit(Segment segment) {
                        visitSegment(segment);
                    }
                }, bezier, 0, 1);
            }

            private void visitSegment(Segment segment) {
                // Unit normal of the segment; a zero-length segment gives a zero normal, so both
                // copies coincide with it.
                Point vertical = segment.begin.sub(segment.end).vertical().normalize();
                Segment segment1 = segment.copy();
                // With width 10, one copy shifts 5 units along the normal and the other 5 units
                // the opposite way.
                segment1.offset(vertical.mul(halfWidth));
                segments.add(segment1);

                Segment segment2 = segment.copy();
                segment2.offset(vertical.mul(-halfWidth));
                segments.add(segment2);
            }
        });


        return segments;
    }
}
