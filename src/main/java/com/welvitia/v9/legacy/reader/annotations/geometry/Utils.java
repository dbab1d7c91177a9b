/*
 * Geometry helpers for touch input and for turning curves into short straight pieces. Curves are
 * flattened by recursively halving their parameter range, with each small segment fed to a
 * CurveVisitor. The public width overload dispatches on the curve's type through Visitor,
 * flattening curves and keeping plain segments whole. It outputs two parallel copies of each
 * piece, forming the edges of a stroke of that width.
 */
package com.welvitia.v9.legacy.reader.annotations.geometry;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public final class Utils {

    private Utils() {
        throw new UnsupportedOperationException();
    }

    public static Point motionEventToPoint(MotionEvent motionEvent) {
        return new Point(motionEvent.getX(), motionEvent.getY());
    }

    public static Point difference(Point a, Point b) {
        // Null on either side yields (0,0) rather than an exception.
        return a != null && b != null ? a.sub(b) : new Point();
    }

    // Recursively splits the curve until consecutive points are at most sqrt(5) apart
    private static void visitBezierCurveFunction(CurveVisitor curveVisitor, Curve bezierCurve, float t0, float t1) {
        // Halves [t0, t1]; each half is checked on its own, so one side may recurse while the
        // other is emitted.
        float t = (t0 + t1) / 2;
        Point p0 = bezierCurve.calculatePoint(t0);
        Point p1 = bezierCurve.calculatePoint(t);
        Point p2 = bezierCurve.calculatePoint(t1);
        // The left half goes first, which keeps emitted segments in parameter order. For a
        // straight curve (0,0)-(10,0), halving stops at pieces 1.25 long, giving 8 segments.
        if (p0.length(p1) > Math.sqrt(5)) {
            visitBezierCurveFunction(curveVisitor, bezierCurve, t0, t);
        } else {
            curveVisitor.visit(new Segment(p0, p1));
        }
        if (p2.length(p1) > Math.sqrt(5)) {
            visitBezierCurveFunction(curveVisitor, bezierCurve, t, t1);
        } else {
            curveVisitor.visit(new Segment(p1, p2));
        }
    }

    private static void visitBezierCurve(CurveVisitor curveVisitor, Curve bezierCurve) {
        visitBezierCurveFunction(curveVisitor, bezierCurve, 0, 1);
    }

    /**
     * Collects the flattened segments into a list instead of passing them on.
     */
    private static List<Segment> visitBezierCurve(Curve bezierCurve) {
        final List<Segment> segments = new ArrayList<>();
        visitBezierCurve(new CurveVisitor() {
                             @Override
                             public void visit(Segment segment) {
                                 segments.add(segment);
                             }
                         }
                , bezierCurve);
        return segments;
    }

    public static List<Segment> visitBezierCurve(Curve bezierCurve, final float width) {
        final List<Segment> segments = new ArrayList<>();
        // Offset distance on each side of every piece.
        final float half_width = width / 2;
        bezierCurve.accept(new Visitor() {
            @Override
            public void visit(Segment segment) {
                visitSegment(segment);
            }

            @Override
            public void visit(QuadBezierCurve bezierCurve) {
                visitCurve(bezierCurve);
            }

            @Override
            public void visit(CubicBezierCurve bezierCurve) {
                visitCurve(bezierCurve);
            }

            private void visitCurve(Curve bezierCurve) {
                visitBezierCurve(new CurveVisitor() {
                                     @Override
                                     public void visit(Segment segment) {
                                         visitSegment(segment);
                                     }
                                 }
                        , bezierCurve);
            }

            private void visitSegment(Segment segment) {
                // Unit normal of the piece: for (0,0)-(10,0), begin-end=(-10,0) turns into (0,-10)
                // and normalizes to (0,-1). A zero-length piece gives (0,0), so both copies
                // coincide with it.
                Point delta = segment.begin.sub(segment.end).vertical().normalize();
                Segment segmentTop = segment.copy();
                // With width 4 the example gives (0,-2)-(10,-2) here and (0,2)-(10,2) below; the
                // list alternates top and bottom for each piece.
                segmentTop.offset(delta.mul(half_width));
                segments.add(segmentTop);
                Segment segmentBottom = segment.copy();
                segmentBottom.offset(delta.mul(-half_width));
                segments.add(segmentBottom);
            }
        });
        return segments;
    }

}
