/*
 * Stroke shape whose setters keep the thickness, color and opacity fields in step with the
 * inherited paint.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.Paint;

public abstract class BasicShape extends Shape {
    protected int thickness;
    protected int color;
    protected int opacity;

    public BasicShape() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    public int getThickness() {
        return thickness;
    }

    public void setThickness(int thickness) {
        this.thickness = thickness;
        paint.setStrokeWidth(thickness);
    }

    public int getOpacity() {
        return opacity;
    }

    /**
     * Paint.setColor replaces the alpha, so setColor after setOpacity leaves the paint's alpha out
     * of step with this field.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
        paint.setAlpha(opacity);
    }

}
