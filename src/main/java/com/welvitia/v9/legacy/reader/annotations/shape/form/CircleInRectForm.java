/*
 * Form drawing the outer rectangle with an oval on the inner frame, which even-odd filling leaves
 * unfilled.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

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
