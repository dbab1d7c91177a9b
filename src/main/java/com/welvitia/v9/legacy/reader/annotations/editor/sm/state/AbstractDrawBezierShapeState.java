/*
 * Builds a freehand shape from smoothed pointer movement. A down creates the shape through the
 * subclass, and each smoothed move from the parent is appended to it as a curve or segment by a
 * visitor. An up hands the finished shape to the context. Until then, only this state's onDraw
 * paints the shape.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import android.graphics.Canvas;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.shape.BezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.LineBezierShape;
import com.welvitia.v9.legacy.reader.annotations.shape.LineForm;
import com.welvitia.v9.legacy.reader.annotations.shape.Visitor;

public abstract class AbstractDrawBezierShapeState extends AbstractTwoHistoryState {

    private BezierShape shape;

    private final OnMoveVisitor onMoveVisitor = new OnMoveVisitor();

    public AbstractDrawBezierShapeState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        super.onPointerDown(event);

        // The down point is kept so a straight-line shape can be drawn from it.
        shape = createShape();
        onMoveVisitor.setFirstPoint(event.getPoint());

    }

    @Override
    public void onPointerUp(TouchEvent event) {
        super.onPointerUp(event);

        context.addShape(shape);

        // Clearing the field makes onDraw stop painting the in-progress shape once the context
        // holds it.
        shape = null;
    }

    @Override
    public void onPointerMove(Point begin, Point control, Point end) {
        // Precondition: this is called between a down and an up, while shape is set.
        onMoveVisitor.setPoints(begin, control, end);

        shape.accept(onMoveVisitor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shape != null) {
            shape.draw(canvas);
        }
    }

    protected abstract BezierShape createShape();

    private static class OnMoveVisitor implements Visitor {

        private Point begin;
        private Point control;
        private Point end;
        private Point firstPoint;

        public void setFirstPoint(Point firstPoint) {
            this.firstPoint = firstPoint;
        }

        @Override
        public void visit(BezierShape shape) {
            addQuadCurve(shape);
        }

        private void addQuadCurve(BezierShape shape) {
            shape.add(new QuadBezierCurve(begin, control, end));
        }

        @Override
        public void visit(LineBezierShape shape) {
            // With the LINE form, each move adds a segment from the down point to the current
            // control point; other forms get the same quad curve as a plain Bezier shape.
            if (shape.getLineForm() == LineForm.LINE) {
                shape.add(new Segment(firstPoint, control));
            } else {
                addQuadCurve(shape);
            }
        }

        public void setPoints(Point begin, Point control, Point end) {
            this.begin = begin;
            this.control = control;
            this.end = end;
        }
    }
}
