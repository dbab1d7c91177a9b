/*
 * Outlines the inset frame as a clockwise rectangle; inner-rectangle subclasses call this first
 * and then add their contour.
 */
package com.welvitia.reader.annotations.shape.form;

import android.graphics.Path;

public class RectForm extends AbstractForm {
    public RectForm(FormShape shape) {
        super(shape);
    }

    @Override
    protected void onUpdatePath() {
        super.onUpdatePath();
        path.addRect(frame, Path.Direction.CW);
        path.close();
    }
}
