/*
 * Base for the outlines a FormShape draws. Each form keeps a frame inset from the owning shape,
 * rebuilds its Path on every draw through the onUpdatePath hook, and paints that path first with
 * the shape's filling paint and then with its stroke paint.
 */
package com.welvitia.reader.annotations.shape.form;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.AbstractFilledShape;

public abstract class AbstractForm extends AbstractFilledShape {
    protected FormShape shape;

    protected Path path;

    public AbstractForm(FormShape shape) {
        this.shape = shape;
        init();
    }

    protected void init() {
        path = new Path();
        // Even-odd fill lets a second contour added inside the first cut a hole in the fill.
        path.setFillType(Path.FillType.EVEN_ODD);

        setUseClip(false);

        updateFrame();
    }

    public void updateFrame() {
        final Rect frame = shape.getFrame();

        // The stroke is centred on the path, so insetting by half the thickness keeps it inside
        // the shape frame, e.g. frame 0 to 200 with thickness 10 becomes 5 to 195; division is
        // integer, so thickness 5 gives offset 2.
        final float offset = (shape.getThickness() / 2);
        this.frame.set(frame.left + offset, frame.top + offset, frame.right - offset, frame.bottom - offset);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        updatePath();

        canvas.drawPath(path, shape.getFillingPaint());
        canvas.drawPath(path, shape.getPaint());
    }

    protected void updatePath() {
        path.reset();

        onUpdatePath();
    }

    protected void onUpdatePath() {
        // Override to add shape on path
    }

    @Override
    public void transform(Matrix matrix) {
        super.transform(matrix);
        path.transform(matrix);
    }
}
