/*
 * Scales the active shape uniformly by each onScale factor. When the pointer is released, it posts
 * SELECT_SHAPE.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import android.graphics.Matrix;

import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;

public class ScaleShapeState extends AbstractEditorState {

    private static final float MIN_SIZE = 350F;

    public ScaleShapeState(com.welvitia.reader.annotations.editor.sm.Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        super.onPointerUp(event);
        postEvent(Event.SELECT_SHAPE);
    }

    /**
     * Returns false without changing anything when no shape is active or the shape does not allow
     * proportional resizing.
     */
    @Override
    public boolean onScale(float factor) {
        Shape shape = context.getActiveShape();
        if (shape == null) return false;
        if (!shape.canProportionallyResize()) return false;

        Rect rect = shape.getFrame();
        Matrix m = new Matrix();
        m.reset();
        // Scaling around the frame centre keeps that centre fixed: a 100 wide frame centred at 50,
        // scaled by 1.2, becomes 120 wide, spanning -10 to 110.
        m.setScale(factor, factor, rect.centerX(), rect.centerY());
        shape.transform(m);

        return true;
    }
}
