/*
 * Shape that draws one form selected by formStyle. Form objects are built by reflection from a
 * public constructor taking this FormShape, and they read its frame, thickness and paints back.
 * Changes to the frame or thickness are pushed to each form from the factory's getValues so that
 * their insets stay current.
 */
package com.welvitia.reader.annotations.shape.form;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.AbstractFilledShape;
import com.welvitia.reader.annotations.shape.FormStyle;
import com.welvitia.reader.annotations.tool.ToolType;
import com.welvitia.reader.annotations.util.AbstractFactory;

import java.lang.reflect.Constructor;

public class FormShape extends AbstractFilledShape {
    private static final String TAG = "FormShape";

    protected FormStyle formStyle;

    private final AbstractFactory<FormStyle, AbstractForm> formFactory = new AbstractFactory<FormStyle, AbstractForm>() {
        @Override
        @SuppressWarnings("unchecked")
        protected AbstractForm newInstance(FormStyle style) {
            final AbstractForm form;
            try {
                // If the style's class has no public FormShape constructor or construction throws,
                // the fallback is an anonymous AbstractForm whose onUpdatePath adds nothing, so
                // the shape then draws an empty path.
                Constructor<?> constructor = style.getFormClazz().getConstructor(FormShape.class);
                form = (AbstractForm) constructor.newInstance(FormShape.this);
            } catch (Exception e) {
                Log.e(TAG, "Cannot create [" + style + "], set by default to AbstractForm", e);
                return new AbstractForm(FormShape.this) {
                    // Default do nothing
                };
            }
            return form;
        }
    };

    public FormShape() {
        // Default frame is 200 by 200 at the origin; formStyle stays null until set.
        frame = new Rect(0, 0, 200, 200);
    }

    public FormStyle getFormStyle() {
        return formStyle;
    }

    public void setFormStyle(FormStyle formStyle) {
        this.formStyle = formStyle;
    }

    @Override
    public void setThickness(int thickness) {
        // Form insets are computed from the thickness, so each form's frame is recomputed after
        // the new thickness is stored.
        super.setThickness(thickness);
        updateFrame();
    }

    private void updateFrame() {
        for (AbstractForm f : formFactory.getValues()) {
            f.updateFrame();
        }
    }

    @Override
    public void setFrame(Rect frame) {
        // super stores the frame first, because the forms read it back while they update.
        super.setFrame(frame);
        updateFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        formFactory.get(formStyle).draw(canvas);
    }

    @Override
    public void transform(Matrix matrix) {
        for (AbstractForm form : formFactory.getValues()) {
            form.transform(matrix);
        }
        super.transform(matrix);
    }

    @Override
    public Object getType() {
        return ToolType.FORM;
    }

    /**
     * Package-private so that forms can paint with this shape's fill and stroke paints.
     */
    Paint getFillingPaint() {
        return fillingPaint;
    }

    Paint getPaint() {
        return paint;
    }
}
