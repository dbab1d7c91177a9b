/*
 * Rotates the active shape by each rotate gesture's angle, with the sign flipped before it is
 * applied. It returns false when no shape is active or the shape cannot rotate.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.shape.Shape;

public class RotateState extends AbstractEditorState {

    public RotateState(com.welvitia.reader.annotations.editor.sm.Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public boolean onRotate(float angle) {
        Shape shape = context.getActiveShape();
        if (shape == null) return false;
        if (!shape.canRotate()) return false;
        shape.transform(-angle);
        return true;
    }
}
