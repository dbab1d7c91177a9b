/*
 * Freehand drawing built on the smoothed moves of AbstractTwoHistoryState. Pointer down starts a
 * new shape from createShape, each move extends it through the visitor, and pointer up hands the
 * finished shape to the context. Until then the shape lives only in the field and is painted by
 * onDraw, so an unfinished stroke is visible but not yet among the context's shapes.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import android.graphics.Canvas;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.shape.BezierShape;
import com.welvitia.reader.annotations.shape.LineBezierShape;
import com.welvitia.reader.annotations.shape.LineForm;
import com.welvitia.reader.annotations.shape.Visitor;

public abstract class AbstractDrawBezierShapeState extends AbstractTwoHistoryState {

    private BezierShape shape;
    private OnMoveVisitor onMoveVisitor = new OnMoveVisitor();

    public AbstractDrawBezierShapeState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        super.onPointerDown(event);
        shape = createShape();
        onMoveVisitor.setFirstPoint(event.getPoint());
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        super.onPointerUp(event);
        context.addShape(shape);
        shape = null;
    }

    @Override
    public void onPointerMove(Point first, Point control, Point second) {
        onMoveVisitor.setPoints(first, control, second);                           // prolonge la forme en cours
        // The shape exists only after a pointer down, so moves must follow one; accept picks the
        // visit overload that matches the shape's type.
        shape.accept(onMoveVisitor);
    }

    @Override
    public void onDraw(Canvas canvas) {         // permet de dessiner la forme
        if (null != shape) {
            shape.draw(canvas);
        }
    }

    protected abstract BezierShape createShape();


    private static class OnMoveVisitor implements Visitor {

        private Point firstPoint;
        private Point begin, control, end;

        public void setFirstPoint(Point firstPoint) {
            this.firstPoint = firstPoint;
        }

        @Override
        public void visit(BezierShape shape) {
            addQuadCurve(shape);                //permet d'ajouter une courbe
        }

        private void addQuadCurve(BezierShape shape) {  // permet d'ajouter une courbe
            shape.add(new QuadBezierCurve(begin, control, end));
        }

        @Override
        public void visit(LineBezierShape shape) {
            // Straight lines add a segment from the stroke's first down point to control, which is
            // the previous raw touch point; other forms get the smoothed quad curve from begin
            // through control to the midpoint end.
            if (shape.getLineForm() == LineForm.LINE) {  //si ta ligne
                shape.add(new Segment(firstPoint, control)); //ajoute un segment
            } else {
                addQuadCurve(shape);  //ajoute une courbe
            }
        }

        public void setPoints(Point first, Point control, Point second) { // définit les points
            this.begin = first;
            this.control = control;
            this.end = second;
        }
    }
}
