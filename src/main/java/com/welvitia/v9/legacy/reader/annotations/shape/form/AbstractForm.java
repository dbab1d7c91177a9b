/*
 * Base for the geometric forms drawn inside a FormShape. Each form keeps its own frame, inset from
 * the owner's frame by half the stroke, and rebuilds its path from it on every draw through
 * onUpdatePath, which subclasses fill in. Fill and stroke paints come from the owning shape.
 */
package com.welvitia.v9.legacy.reader.annotations.shape.form;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.AbstractFilledShape;

/**
 * Base abstract shape form
 */

public abstract class AbstractForm extends AbstractFilledShape {

    protected Path path;
    protected FormShape shape;

    public AbstractForm(FormShape shape) {
        this.shape = shape;
        init();
    }

    protected void init() {
        path = new Path();
        // Even-odd filling turns an inner contour into a hole, which the InsideRectForm subclasses
        // rely on.
        path.setFillType(Path.FillType.EVEN_ODD);
        setUseClip(false);
        updateFrame();
    }

    public void updateFrame() {
        Rect frame = shape.getFrame();
        // A frame of 0,0,200,200 with thickness 4 gives 2,2,198,198, so a stroke centred on the
        // path ends at the owner's edge.
        float strokeOffset = shape.getThickness() / 2;
        this.frame.set(frame.left + strokeOffset, frame.top + strokeOffset, frame.right - strokeOffset, frame.bottom - strokeOffset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePath();
        // Fill first, then stroke, so the outline stays on top.
        canvas.drawPath(path, shape.getFillingPaint());
        canvas.drawPath(path, shape.getPaint());
    }

    protected void updatePath() {
        path.reset();
        onUpdatePath();
    }

    protected void onUpdatePath() {

    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        path.transform(matrix);
    }
}
