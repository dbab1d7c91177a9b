/*
 * Adds a line style, LINE by default, to the base controller and stores it in a LineStyleShape
 * during save and load. For the tool-chooser sample it fills a BezierShape with two quadratic
 * curves, so the sample shape this controller supplies must be a BezierShape.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.QuadBezierCurve;
import com.welvitia.reader.annotations.shape.BezierShape;
import com.welvitia.reader.annotations.shape.LineStyle;
import com.welvitia.reader.annotations.shape.LineStyleShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Extended controller to edit multi-style shapes.
 */
public abstract class AbstractLineStyleController extends AbstractBaseController {

    protected LineStyle lineStyle;

    @Override
    protected void init() {
        super.init();
        setLineStyle(LineStyle.LINE);
    }

    @Override
    public void save(Shape shape) {
        super.save(shape);
        // Throws ClassCastException if the shape does not implement LineStyleShape.
        LineStyleShape lineStyleShape = castShape(shape);
        lineStyleShape.setLineStyle(getLineStyle());
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        notifyDataChanged();
    }

    @Override
    public void load(Shape shape) {
        super.load(shape);
        LineStyleShape lineStyleShape = castShape(shape);
        setLineStyle(lineStyleShape.getLineStyle());
        // Refreshes again after the style is loaded, since the refresh in super.load happened
        // before it.
        refreshView();
    }

    /**
     * Draws a sample curve made of two quadratic Bezier segments.
     */
    @Override
    protected void initSample(Shape shape) {
        super.initSample(shape);
        BezierShape bezierLine = castShape(shape);
        // Point p3 is used in both segments, which joins them; the points run from x -100 to 100
        // and y 50 to -50, so the sample spans 200 by 100 units around the origin.
        Point p1 = new Point(-100.0F, 50.0F);
        Point p2 = new Point(-50.0F, 20.0F);
        Point p3 = new Point(-20.0F, 10.0F);
        Point p4 = new Point(50.0F, -20.0F);
        Point p5 = new Point(100.0F, -50.0F);
        bezierLine.add(new QuadBezierCurve(p1, p2, p3));
        bezierLine.add(new QuadBezierCurve(p3, p4, p5));
    }
}
