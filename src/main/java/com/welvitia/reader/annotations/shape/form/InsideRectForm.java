/*
 * Base for forms that add a second contour inside the outer rectangle, inset by four times the
 * thickness.
 */
package com.welvitia.reader.annotations.shape.form;

import android.graphics.Matrix;

import com.welvitia.reader.annotations.geometry.Rect;

public abstract class InsideRectForm extends RectForm {
    protected Rect insideFrame;

    public InsideRectForm(FormShape shape) {
        super(shape);
    }

    @Override
    protected void init() {
        // Created here rather than in a field initializer, because init runs from AbstractForm's
        // constructor, before this class's fields would be initialized.
        insideFrame = new Rect();
        super.init();
    }

    @Override
    public void updateFrame() {
        final Rect frame = shape.getFrame();
        // E.g. thickness 5 gives offset 20, so frame 0 to 200 becomes 20 to 180.
        final float offset = (shape.getThickness() * 4);
        insideFrame.set(frame.left + offset, frame.top + offset, frame.right - offset, frame.bottom - offset);

        super.updateFrame();
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        matrix.mapRect(insideFrame);
    }
}
