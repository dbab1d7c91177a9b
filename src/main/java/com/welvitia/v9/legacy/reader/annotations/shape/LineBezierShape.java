/*
 * Draws a line annotation as Bezier segments with optional filled arrowheads at its start, its end
 * or both. In LINE form each new segment replaces the single stored one, so the shape stays one
 * straight stroke while it is dragged; in CURVE form segments accumulate through the base class.
 * After each add the frame is widened to cover the arrowheads, and each draw rebuilds the arrows
 * in their own path and paints them solid over the stroke.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;

import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Segment;
import com.welvitia.v9.legacy.reader.annotations.geometry.Triangle;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;

public class LineBezierShape extends BezierShape {

    /**
     * Arrowhead size as multiples of thickness: 3 from the tip to the base and 1 from the base
     * centre to each corner, so a thickness of 4 gives an arrow 12 long and 8 wide.
     */
    private static final float TRIANGLE_HEIGHT = 3.f;
    private static final float TRIANGLE_WIDTH = 1.f;
    private final Path arrowPath = new Path();
    private LineForm lineForm;
    private LineArrow lineArrow;

    public LineBezierShape() {
        setLineForm(LineForm.LINE);
        setLineArrow(LineArrow.NONE);

        setUseClip(false);
    }

    public LineForm getLineForm() {
        return lineForm;
    }

    public void setLineForm(LineForm lineForm) {
        this.lineForm = lineForm;
    }

    public LineArrow getLineArrow() {
        return lineArrow;
    }

    public void setLineArrow(LineArrow lineArrow) {
        this.lineArrow = lineArrow;
    }

    @Override
    public void add(Segment curve) {
        // LINE keeps exactly one segment: the first goes through the base class, and later ones
        // overwrite index 0 and redraw the path and frame from scratch.
        if (lineForm == LineForm.LINE) {
            if (curves.isEmpty()) {
                super.add(curve);
            } else {
                curves.set(0, curve);

                // Without this reset the previous segment would stay in the path and its bounds
                // would stay in the frame.
                path.reset();
                clearFrame();

                drawSegment(curve);
                updateFrame(curve);
            }
        } else {
            super.add(curve);
        }

        updateArrowFrame();
    }

    private void updateArrowFrame() {
        if (!curves.isEmpty()) {
            if (lineArrow == LineArrow.START || lineArrow == LineArrow.BOTH) {
                final Segment segment = curves.get(0);

                // Frame estimate only: the tip is pushed one thickness past the line start and the
                // arrow is sized at twice the thickness, so it reaches past both the tip and the
                // base of the drawn arrow.
                final Point unitVectorUV = segment.begin.sub(segment.end).normalize();
                final Triangle triangle = calculateArrow(segment.begin.add(unitVectorUV.mul(thickness)), segment.end, 2 * thickness);
                updateFrame(triangle);
            }

            if (lineArrow == LineArrow.END || lineArrow == LineArrow.BOTH) {
                final Segment segment = curves.get(curves.size() - 1);

                final Point unitVectorUV = segment.end.sub(segment.begin).normalize();
                final Triangle triangle = calculateArrow(segment.end.add(unitVectorUV.mul(thickness)), segment.begin, 2 * thickness);
                updateFrame(triangle);
            }
        }
    }

    /**
     * Adds the two sides that start at the tip, each with a margin of 2x thickness; between them
     * they touch all three vertices.
     */
    private void updateFrame(Triangle triangle) {
        updateFrame(new Segment(triangle.first, triangle.second), 2 * thickness);
        updateFrame(new Segment(triangle.first, triangle.third), 2 * thickness);
    }

    /**
     * Tip at begin, pointing away from end; the base centre lies 3*lineThickness from the tip
     * toward end, and the two corners lie lineThickness on either side along the normalized
     * vertical(). Example: begin (0,0), end (10,0), thickness 2 gives a base centre at (6,0).
     */
    private Triangle calculateArrow(Point begin, Point end, float lineThickness) {
        final Point vectorWV = begin.sub(end);
        final Point vectorValt = vectorWV.vertical().normalize();

        final Point halfBase = vectorValt.mul(TRIANGLE_WIDTH * lineThickness);
        final Point triangleDirection = vectorWV.opposite().normalize().mul(TRIANGLE_HEIGHT * lineThickness);

        final Point baseCenter = triangleDirection.add(begin);
        final Point baseRight = baseCenter.add(halfBase);
        final Point baseLeft = baseCenter.add(halfBase.opposite());

        return new Triangle(begin, baseRight, baseLeft);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        calculateArrows();
        drawArrows(canvas);
    }

    private void calculateArrows() {
        arrowPath.reset();

        if (!curves.isEmpty()) {
            if (lineArrow == LineArrow.START || lineArrow == LineArrow.BOTH) {
                final Segment segment = curves.get(0);
                drawTriangle(calculateArrow(segment.begin, segment.end));
            }

            if (lineArrow == LineArrow.END || lineArrow == LineArrow.BOTH) {
                final Segment segment = curves.get(curves.size() - 1);
                drawTriangle(calculateArrow(segment.end, segment.begin));
            }
        }
    }

    /**
     * Drops any path effect, such as a dash, and fills the arrowheads so they render solid, then
     * restores both settings so later stroke draws are unchanged.
     */
    private void drawArrows(Canvas canvas) {
        final PathEffect pathEffect = paint.getPathEffect();
        final Paint.Style paintStyle = paint.getStyle();

        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(arrowPath, paint);

        paint.setPathEffect(pathEffect);
        paint.setStyle(paintStyle);
    }

    private Triangle calculateArrow(Point begin, Point end) {
        return calculateArrow(begin, end, thickness);
    }

    private void drawTriangle(Triangle arrow) {
        arrowPath.moveTo(arrow.first.x, arrow.first.y);
        arrowPath.lineTo(arrow.second.x, arrow.second.y);
        arrowPath.lineTo(arrow.third.x, arrow.third.y);
        arrowPath.lineTo(arrow.first.x, arrow.first.y);
        arrowPath.close();
    }

    /**
     * Passes itself with its static type LineBezierShape, so overload resolution on the visitor
     * uses that type.
     */
    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    @Override
    public Object getType() {
        return ToolType.LINE;
    }
}
