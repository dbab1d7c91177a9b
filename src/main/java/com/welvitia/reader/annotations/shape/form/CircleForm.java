/*
 * Draws, as the whole path, a clockwise oval inscribed in the inset frame.
 */
package com.welvitia.reader.annotations.shape.form;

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
