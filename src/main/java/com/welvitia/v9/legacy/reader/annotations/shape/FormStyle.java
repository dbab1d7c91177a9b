/*
 * Maps each form style to the AbstractForm subclass that implements it, so a caller holding a
 * style can get the class to instantiate or compare against.
 */
package com.welvitia.v9.legacy.reader.annotations.shape;

import com.welvitia.v9.legacy.reader.annotations.shape.form.AbstractForm;
import com.welvitia.v9.legacy.reader.annotations.shape.form.CircleForm;
import com.welvitia.v9.legacy.reader.annotations.shape.form.CircleInRectForm;
import com.welvitia.v9.legacy.reader.annotations.shape.form.RectForm;
import com.welvitia.v9.legacy.reader.annotations.shape.form.RectInRectForm;
import com.welvitia.v9.legacy.reader.annotations.shape.form.TriangleForm;
import com.welvitia.v9.legacy.reader.annotations.shape.form.TriangleInRectForm;

public enum FormStyle {

    CURCLE(CircleForm.class),
    CURCLE_IN_RECT(CircleInRectForm.class),
    RECT(RectForm.class),
    RECT_IN_RECT(RectInRectForm.class),
    TRIANGLE(TriangleForm.class),
    TRIANGLE_IN_RECT(TriangleInRectForm.class),;

    /**
     * Set once per constant in the constructor; each constant pairs with exactly one class.
     */
    private final Class<? extends AbstractForm> formClazz;

    FormStyle(Class<? extends AbstractForm> formClazz) {
        this.formClazz = formClazz;
    }

    /**
     * Returns the class, not an instance; building the form is left to the caller.
     */
    public Class<? extends AbstractForm> getFormClazz() {
        return formClazz;
    }
}
