/*
 * Form drawing the outer rectangle with a second rectangle on the inner frame, which even-odd
 * filling leaves hollow.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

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
