package com.welvitia.reader.annotations.shape;

import android.graphics.DashPathEffect;

public abstract class LineStyleShape extends BasicShape {

    /* Field: lineStyle. */
    private LineStyle lineStyle;

    /**
     * Instantiates a new line style shape.
     */
    protected LineStyleShape() {
    }

    /**
     * Gets the line style.
     *
     * @return the line style
     */
    public LineStyle getLineStyle() {
        return lineStyle;
    }

    /**
     * Sets the line style.
     *
     * @param lineStyle the new line style
     */
    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        // Any value but DASH, including null, draws a solid line.
        if (lineStyle == LineStyle.DASH) {
            // Dashes are 10 px on, 5 px off from phase 0, fixed whatever the thickness.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        } else {
            paint.setPathEffect(null);
        }
    }
}
