/*
 * Keeps color, thickness and opacity for a panel and copies them between the panel and a
 * BasicShape. Each setter fires notifyDataChanged, and save and load call super first so that
 * subclasses layer their own fields on top. Settings persistence uses the same save and load paths
 * as normal shapes.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.shape.BasicShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Abstract Panel controller with all basic features.
 * Used as base for most controllers.
 */
public abstract class AbstractBaseController extends AbstractController {

    protected int color;

    protected int opacity;

    protected int thickness;

    @Override
    protected void init() {
        super.init();
        // No listener is set during construction, so these setters notify nobody.
        setColor(Application.getContext().getResources().getColor(R.color.palette_1));
        setThickness(5);
        // 0xff is 255, the fully opaque end of the 0 to 255 range that subclasses also use.
        setOpacity(0xff);
    }

    @Override
    public void save(Shape shape) {
        super.save(shape);
        // castShape is unchecked, so a shape that is not a BasicShape fails here with
        // ClassCastException.
        BasicShape basicShape = castShape(shape);
        basicShape.setColor(getColor());
        basicShape.setThickness(getThickness());
        basicShape.setOpacity(getOpacity());
    }

    @Override
    public void load(Shape shape) {
        super.load(shape);
        BasicShape basicShape = castShape(shape);
        setColor(basicShape.getColor());
        setThickness(basicShape.getThickness());
        setOpacity(basicShape.getOpacity());
        // Refreshes only after all three fields are set, so the fragment never shows a half-loaded
        // state.
        refreshView();
    }

    @Override
    public void loadSettings(Shape shape) {
        load(shape);
    }

    @Override
    public Shape saveSettings() {
        // Depends on a subclass overriding newShapeInstance to return a non-null BasicShape, since
        // save dereferences the shape.
        Shape shape = newShapeInstance();
        save(shape);
        return shape;
    }

    public int getColor() {
        return color;
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        notifyDataChanged();
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
        notifyDataChanged();
    }

    public void setColor(int color) {
        this.color = color;
        notifyDataChanged();
    }
}
