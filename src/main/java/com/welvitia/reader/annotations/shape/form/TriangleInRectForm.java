/*
 * Adds a triangle within the inner frame to the rectangle outline; even-odd fill leaves the
 * triangle hollow.
 */
package com.welvitia.reader.annotations.shape.form;

public class TriangleInRectForm extends InsideRectForm {
    public TriangleInRectForm(FormShape shape) {
        super(shape);
    }

    @Override
    protected void onUpdatePath() {
        super.onUpdatePath();
        TriangleForm.drawTriangle(insideFrame, path);
    }
}
