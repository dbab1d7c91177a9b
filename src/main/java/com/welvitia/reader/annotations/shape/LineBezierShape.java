package com.welvitia.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Segment;
import com.welvitia.reader.annotations.geometry.Triangle;
import com.welvitia.reader.annotations.tool.ToolType;

/**
 * Line or curve with optional arrowheads, drawn unclipped so arrowheads outside the frame stay
 * visible.
 */
public class LineBezierShape extends BezierShape {

    /* Constant: TRIANGLE_WIDTH. */
    private static final float TRIANGLE_WIDTH = 1.0F;

    /* Constant: TRIANGLE_HEIGHT. */
    private static final float TRIANGLE_HEIGHT = 3.0F;

    /* Field: lineForm. */
    private LineForm lineForm;

    /* Field: lineArrow. */
    private LineArrow lineArrow;

    /* Field: arrowPath. */
    private Path arrowPath = new Path();

    /**
     * Instantiates a new line shape.
     */
    public LineBezierShape() {
        super();
        setLineForm(LineForm.LINE);
        setLineArrow(LineArrow.NONE);
        setUseClip(false);
    }

    /**
     * Gets the line form.
     *
     * @return the line form
     */
    public LineForm getLineForm() {
        return lineForm;
    }

    /**
     * Sets the line form.
     *
     * @param lineForm the new line form
     */
    public void setLineForm(LineForm lineForm) {
        this.lineForm = lineForm;
    }

    /**
     * Gets the line arrow.
     *
     * @return the line arrow
     */
    public LineArrow getLineArrow() {
        return lineArrow;
    }

    /**
     * Sets the line arrow.
     *
     * @param lineArrow the new line arrow
     */
    public void setLineArrow(LineArrow lineArrow) {
        this.lineArrow = lineArrow;
    }

    @Override
    public void add(Segment segment) {
        if (lineForm == LineForm.LINE) {
            if (curves.isEmpty()) {
                super.add(segment);
            } else {
                // In LINE form there is only ever one segment. Each new one replaces it and the
                // path and frame are rebuilt; this branch skips the minimum-length check.
                curves.set(0, segment);
                path.reset();
                clearFrame();
                drawSegment(segment);
                updateFrame(segment);
            }
        } else {
            super.add(segment);
        }
        // Arrowhead bounds are added to the frame after each add; changing lineArrow alone does
        // not update the frame.
        updateArrowFrame();
    }

    /**
     * Update arrow frame.
     */
    private void updateArrowFrame() {
        if (!curves.isEmpty()) {
            if (lineArrow == LineArrow.START || lineArrow == LineArrow.BOTH) {
                Segment first = curves.get(0);
                Point vec = first.begin.sub(first.end).normalize();
                // For the frame, the tip is pushed one thickness past the line end and the arrow
                // is sized at double thickness, so the frame covers more than the drawn arrowhead.
                updateFrame(calculateArrow(first.begin.add(vec.mul(thickness)), first.end, thickness * 2));
            }
            if (lineArrow == LineArrow.END || lineArrow == LineArrow.BOTH) {
                Segment last = curves.get(curves.size() - 1);
                Point vec = last.end.sub(last.begin).normalize();
                updateFrame(calculateArrow(last.end.add(vec.mul(thickness)), last.begin, thickness * 2));
            }
        }
    }

    /**
     * Update frame.
     *
     * @param arrowRes the arrow res
     */
    private void updateFrame(Triangle arrowRes) {
        updateFrame(new Segment(arrowRes.first, arrowRes.second), thickness * 2);
        updateFrame(new Segment(arrowRes.first, arrowRes.third), thickness * 2);
    }

    /**
     * Calculate arrow.
     *
     * @param p1 the tip of the triangle
     * @param p2 the begin
     * @param w the thickness
     * @return the Triangle
     */
    private Triangle calculateArrow(Point p1, Point p2, float w) {
        // Builds a triangle with its tip at p1, pointing away from p2. It reaches TRIANGLE_WIDTH *
        // w to each side and its base sits TRIANGLE_HEIGHT * w behind the tip. For w = 4 the base
        // is 8 wide and 12 behind.
        Point v = p1.sub(p2);
        Point side = v.vertical().normalize().mul(TRIANGLE_WIDTH * w);
        Point base = v.opposite().normalize().mul(w * TRIANGLE_HEIGHT).add(p1);
        return new Triangle(p1, base.add(side), base.add(side.opposite()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Arrows are recomputed on every draw from the current curves, so transforms are picked
        // up.
        calculateArrows();
        drawArrows(canvas);
    }

    /**
     * Calculate arrows.
     */
    private void calculateArrows() {
        arrowPath.reset();
        if (!curves.isEmpty()) {
            if (lineArrow == LineArrow.START || lineArrow == LineArrow.BOTH) {
                Segment first = curves.get(0);
                drawTriangle(calculateArrow(first.begin, first.end));
            }
            if (lineArrow == LineArrow.END || lineArrow == LineArrow.BOTH) {
                Segment last = curves.get(curves.size() - 1);
                drawTriangle(calculateArrow(last.end, last.begin));
            }
        }
    }

    /**
     * Draw arrows.
     *
     * @param canvas the canvas
     */
    private void drawArrows(Canvas canvas) {
        PathEffect pathEffect = paint.getPathEffect();
        Paint.Style style = paint.getStyle();
        // Arrowheads are drawn solid and filled whatever the line style; the dash effect and style
        // are restored afterwards so the line keeps them.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(arrowPath, paint);
        paint.setPathEffect(pathEffect);
        paint.setStyle(style);
    }

    /**
     * Calculate arrow.
     *
     * @param p2 the point 2
     * @param p1 the point 1
     * @return the Triangle
     */
    private Triangle calculateArrow(Point p2, Point p1) {
        return calculateArrow(p2, p1, thickness);
    }

    /**
     * Draw triangle.
     *
     * @param arrowRes the Triangle
     */
    private void drawTriangle(Triangle arrowRes) {
        Point pR = arrowRes.first;
        Point pL = arrowRes.second;
        Point p3 = arrowRes.third;
        arrowPath.moveTo(pR.x, pR.y);
        arrowPath.lineTo(pL.x, pL.y);
        arrowPath.lineTo(p3.x, p3.y);
        arrowPath.lineTo(pR.x, pR.y);
        arrowPath.close();
    }

    @Override
    public void accept(com.welvitia.reader.annotations.shape.Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Object getType() {
        return ToolType.LINE;
    }
}
