package com.welvitia.reader.annotations.shape;

import android.graphics.Paint;

/**
 * An abstract class to draw couples shapes e.g. rectangle and circle with a thickness and opacity
 * without filling.
 */
public abstract class BasicShape extends Shape {
    /* Field: color. */
    protected int color;

    /* Field: thickness. */
    protected int thickness;

    /* Field: opacity. */
    protected int opacity;

    /**
     * Instantiates a new basic shape.
     */
    public BasicShape() {
        super();
        // Stroke only, so subclasses draw outlines without fill.
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Gets the color.
     *
     * @return the color
     */
    public int getColor() {
        return color;
    }

    /**
     * Sets the color.
     *
     * @param color the new color
     */
    public void setColor(int color) {
        this.color = color;
        // Sets the full colour including its alpha, so setOpacity must come after this to keep the
        // chosen opacity.
        paint.setColor(color);
    }

    /**
     * Gets the thickness.
     *
     * @return the thickness
     */
    public int getThickness() {
        return thickness;
    }

    /**
     * Sets the thickness.
     *
     * @param thickness the new thickness
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
        // Subclasses also use thickness to size frames and hit tests.
        paint.setStrokeWidth(thickness);
    }

    /**
     * Gets the opacity.
     *
     * @return the opacity
     */
    public int getOpacity() {
        return opacity;
    }

    /**
     * Sets the opacity.
     *
     * @param opacity the new opacity
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        // Paint alpha, 0 to 255.
        paint.setAlpha(opacity);
    }
}
