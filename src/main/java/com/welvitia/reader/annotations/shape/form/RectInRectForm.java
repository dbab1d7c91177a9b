/*
 * Adds a counter-clockwise rectangle at the inner frame, which even-odd fill leaves hollow,
 * forming a rectangular ring.
 */
package com.welvitia.reader.annotations.shape.form;

import android.graphics.Path;

public class RectInRectForm extends InsideRectForm {
    public RectInRectForm(FormShape shape) {
        super(shape);
    }

    @Override
    protected void onUpdatePath() {
        super.onUpdatePath();
        path.addRect(insideFrame, Path.Direction.CCW);
    }
}
