/*
 * Form that draws an oval inscribed in its inset frame; it is a circle only when the frame is
 * square.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

import android.graphics.Path;

public class CircleForm extends AbstractForm {

    public CircleForm(FormShape shape) {
        super(shape);
    }


    @Override
    protected void onUpdatePath() {
        super.onUpdatePath();
        path.addOval(frame, Path.Direction.CW);
    }
}
