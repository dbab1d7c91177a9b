/*
 * Form drawing the outer rectangle with a triangle on the inner frame, hollowed out by even-odd
 * filling.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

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
