/*
 * Form that outlines and fills its inset frame as one closed clockwise rectangle; subclasses
 * extend the same path.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

import android.graphics.Path;

/**
 * Rectangle form
 */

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
