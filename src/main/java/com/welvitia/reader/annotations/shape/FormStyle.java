/*
 * Maps each form style to the AbstractForm subclass that implements it; callers read that class
 * through getFormClazz.
 */
package com.welvitia.reader.annotations.shape;

import com.welvitia.reader.annotations.shape.form.AbstractForm;
import com.welvitia.reader.annotations.shape.form.CircleForm;
import com.welvitia.reader.annotations.shape.form.CircleInRectForm;
import com.welvitia.reader.annotations.shape.form.RectForm;
import com.welvitia.reader.annotations.shape.form.RectInRectForm;
import com.welvitia.reader.annotations.shape.form.TriangleForm;
import com.welvitia.reader.annotations.shape.form.TriangleInRectForm;

public enum FormStyle {
    /**
     * Three shape kinds, each with a plain and an in-rect variant, give six constants, each paired
     * with its own form class.
     */
    CURCLE(CircleForm.class), CURCLE_IN_RECT(CircleInRectForm.class), RECT(RectForm.class), RECT_IN_RECT(RectInRectForm.class), TRIANGLE(TriangleForm.class), TRIANGLE_IN_RECT(TriangleInRectForm.class);
    private Class<? extends AbstractForm> formClazz;

    FormStyle(Class<? extends AbstractForm> clazz) {
        formClazz = clazz;
    }

    public Class<? extends AbstractForm> getFormClazz() {
        return formClazz;
    }
}
