/*
 * Shape that draws one geometric form chosen by formStyle. formFactory builds forms by reflection
 * from the style's class, each bound to this shape. setFrame and setThickness push the new
 * geometry into every form the factory lists, and transform maps them with the same matrix as the
 * shape. onDraw draws only the current style's form, using this shape's paints through the
 * package-private getters.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;

import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.AbstractFilledShape;
import com.welvitia.v9.legacy.reader.annotations.shape.FormStyle;
import com.welvitia.v9.legacy.reader.annotations.tool.ToolType;
import com.welvitia.v9.legacy.reader.annotations.util.AbstractFactory;

import java.lang.reflect.Constructor;

public class FormShape extends AbstractFilledShape {
    private static final String TAG = FormShape.class.getSimpleName();

    protected FormStyle formStyle;

    private final AbstractFactory<FormStyle, AbstractForm> formFactory = new AbstractFactory<FormStyle, AbstractForm>() {
        @Override
        protected AbstractForm newInstance(FormStyle formStyle) {
            try {
                // Every form class needs a public constructor taking a FormShape. If lookup or
                // construction fails, the error is logged and an anonymous AbstractForm with an
                // empty path is returned instead, so drawing shows nothing rather than throwing.
                Constructor<?> constructor = formStyle.getFormClazz().getConstructor(FormShape.class);
                return (AbstractForm) constructor.newInstance(FormShape.this);
            } catch (Exception e) {
                Log.e(TAG, "Cannot create [" + formStyle + "], set by default to AbstractForm", e);
                return new AbstractForm(FormShape.this) {
                };
            }
        }
    };

    public FormShape() {
        frame = new Rect(0f, 0f, 200f, 200f);
    }

    public FormStyle getFormStyle() {
        return formStyle;
    }

    public void setFormStyle(FormStyle formStyle) {
        this.formStyle = formStyle;
    }

    @Override
    public void setThickness(int thickness) {
        super.setThickness(thickness);
        // Forms inset their frames by the thickness, so they must be recomputed whenever it
        // changes.
        updateFrame();
    }

    private void updateFrame() {
        for (AbstractForm value : formFactory.getValues()) {
            value.updateFrame();
        }
    }

    @Override
    public void setFrame(Rect frame) {
        super.setFrame(frame);
        updateFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        formFactory.get(formStyle).draw(canvas);
    }

    @Override
    public void transform(Matrix matrix) {
        for (AbstractForm value : formFactory.getValues()) {
            value.transform(matrix);
        }
        super.transform(matrix);
    }

    @Override
    public Object getType() {
        return ToolType.FORM;
    }

    Paint getFillingPaint() {
        return fillingPaint;
    }

    Paint getPaint() {
        return paint;
    }
}
