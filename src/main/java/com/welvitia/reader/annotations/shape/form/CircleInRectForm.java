/*
 * Adds a counter-clockwise oval in the inner frame, which even-odd fill leaves hollow inside the
 * rectangle.
 */
package com.welvitia.reader.annotations.shape.form;

import android.graphics.Path;

public class CircleInRectForm extends InsideRectForm {
    public CircleInRectForm(FormShape shape) {
        super(shape);
    }

    @Override
    protected void onUpdatePath() {
        super.onUpdatePath();
        path.addOval(insideFrame, Path.Direction.CCW);
    }
}
