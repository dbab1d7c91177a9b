/*
 * Keeps insideFrame, inset four thicknesses from the owner's frame, alongside RectForm's outer
 * path; subclasses add the inner contour.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

import android.graphics.Matrix;

import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;

/**
 * Specify a second rectangle inside the first for specific forms
 */

public abstract class InsideRectForm extends RectForm {

    protected Rect insideFrame;

    public InsideRectForm(FormShape shape) {
        super(shape);
    }

    @Override
    protected void init() {
        // Assigned before super.init because that calls updateFrame, which is overridden here to
        // write insideFrame.
        insideFrame = new Rect();
        super.init();
    }

    @Override
    public void updateFrame() {
        Rect frame = shape.getFrame();
        // Thickness 4 on 0,0,200,200 gives an inner frame of 16,16,184,184.
        float strokeOffset = shape.getThickness() * 4;
        insideFrame.set(frame.left + strokeOffset, frame.top + strokeOffset, frame.right - strokeOffset, frame.bottom - strokeOffset);
        super.updateFrame();
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        matrix.mapRect(insideFrame);
    }
}
