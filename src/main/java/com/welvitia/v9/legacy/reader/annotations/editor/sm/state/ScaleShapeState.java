/*
 * Pinch-to-scale state for the active shape. Each onScale call scales it evenly about its frame
 * center, and lifting the pointer posts SELECT_SHAPE to return to the selected state.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import android.graphics.Matrix;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class ScaleShapeState extends AbstractEditorState {

    private static final float MIN_SIZE = 350.0f;

    public ScaleShapeState(Context initialContext, EventBus bus) {
        super(initialContext, bus);
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        // The base pointer-up handling runs first, then the event is posted.
        super.onPointerUp(event);
        postEvent(Event.SELECT_SHAPE);
    }

    @Override
    public boolean onScale(float scale) {
        Shape shape = context.getActiveShape();
        // Only shapes that allow proportional resizing are scaled, and the return value reports
        // whether the scale was applied.
        if (shape != null && shape.canProportionallyResize()) {

            Rect rect = shape.getFrame();

            Matrix matrix = new Matrix();
            matrix.reset();
            // Scaling about the frame center keeps that center fixed. For example, a frame
            // spanning x 0 to 100 with scale 1.1 becomes -5 to 105.
            matrix.setScale(scale,scale, rect.centerX(), rect.centerY());
            shape.transform(matrix);

            return true;
        }
        return false;
    }
}
