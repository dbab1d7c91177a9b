/*
 * Base for shapes with a solid or dashed stroke; setting the style edits the shared paint.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import android.graphics.DashPathEffect;

public abstract class LineStyleShape extends BasicShape {

    private LineStyle lineStyle;

    protected LineStyleShape() {
        // intentionally empty
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(LineStyle lineStyle) {
        this.lineStyle = lineStyle;
        if (lineStyle == LineStyle.DASH) {
            // Dash pattern of 10 units drawn and 5 skipped, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{10.f, 5.0f}, 0));
        } else {
            // Any other value, null included, clears the effect.
            paint.setPathEffect(null);
        }
    }
}
