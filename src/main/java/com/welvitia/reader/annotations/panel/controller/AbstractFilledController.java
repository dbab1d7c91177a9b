/*
 * Adds a fill color and fill opacity on top of the line-style controller, stored in an
 * AbstractFilledShape. Defaults are full opacity, fill color palette_20 and full fill opacity.
 * Load runs the base, line-style and fill steps in that order.
 */
package com.welvitia.reader.annotations.panel.controller;

import com.welvitia.hereaderepubv2.Application;
import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.shape.AbstractFilledShape;
import com.welvitia.reader.annotations.shape.Shape;

/**
 * Extended controller to edit filled shapes.
 */
public class AbstractFilledController extends AbstractLineStyleController {

    protected int fillingColor;

    protected int fillingOpacity;

    @Override
    protected void init() {
        super.init();
        setOpacity(255);
        setFillingColor(Application.getContext()
                .getResources()
                .getColor(R.color.palette_20));
        setFillingOpacity(255);
    }

    @Override
    public void save(Shape shape) {
        super.save(shape);
        // The shape must be an AbstractFilledShape; the super calls have already treated it as a
        // LineStyleShape and a BasicShape.
        AbstractFilledShape lineShape = castShape(shape);
        lineShape.setFillingColor(getFillingColor());
        lineShape.setFillingOpacity(getFillingOpacity());
    }

    public int getFillingColor() {
        return fillingColor;
    }

    public void setFillingColor(int fillingColor) {
        this.fillingColor = fillingColor;
        notifyDataChanged();
    }

    public int getFillingOpacity() {
        return fillingOpacity;
    }

    public void setFillingOpacity(int fillingOpacity) {
        this.fillingOpacity = fillingOpacity;
        notifyDataChanged();
    }

    @Override
    public void load(Shape shape) {
        // super.load has already refreshed the view twice, before the fill values were loaded;
        // this final refresh is the first to show them.
        super.load(shape);

        AbstractFilledShape lineShape = castShape(shape);

        setFillingColor(lineShape.getFillingColor());
        setFillingOpacity(lineShape.getFillingOpacity());

        refreshView();
    }
}
