package com.welvitia.reader.annotations.shape;

import android.graphics.Paint;

/**
 * Adds a separate fill paint on top of the stroke paint from LineStyleShape, so fill colour and
 * opacity change independently of the outline.
 */
public abstract class AbstractFilledShape extends LineStyleShape {

    /* Field: fillingColor */
    protected int fillingColor;

    /* Field: fillingOpacity */
    protected int fillingOpacity;

    /* Field: fillingPaint */
    protected Paint fillingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Instantiates a new abstract filled shape.
     */
    protected AbstractFilledShape() {
        fillingPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Gets the filling color.
     *
     * @return the filling color
     */
    public int getFillingColor() {
        return fillingColor;
    }

    /**
     * Sets the filling color.
     *
     * @param fillingColor the new filling color
     */
    public void setFillingColor(int fillingColor) {
        this.fillingColor = fillingColor;
        // Paint.setColor also replaces the alpha, so call setFillingOpacity after this or the
        // colour's own alpha wins.
        fillingPaint.setColor(fillingColor);
    }

    /**
     * Gets the filling opacity.
     *
     * @return the filling opacity
     */
    public int getFillingOpacity() {
        return fillingOpacity;
    }

    /**
     * Sets the filling opacity.
     *
     * @param fillingOpacity the new filling opacity
     */
    public void setFillingOpacity(int fillingOpacity) {
        this.fillingOpacity = fillingOpacity;
        fillingPaint.setAlpha(fillingOpacity);
    }
}
