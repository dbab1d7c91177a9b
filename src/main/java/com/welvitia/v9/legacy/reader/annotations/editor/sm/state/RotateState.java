/*
 * Two-finger rotation state that turns the active shape by each rotation delta it receives.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class RotateState extends AbstractEditorState {

    public RotateState(Context initialContext, EventBus bus) {
        super(initialContext, bus);
    }

    /**
     * Passes the negated angle to the shape and returns whether it applied it; it returns false
     * when there is no active shape or the shape cannot rotate.
     */
    @Override
    public boolean onRotate(float angle) {
        Shape shape = context.getActiveShape();
        if (shape != null && shape.canRotate()) {
            shape.transform(-angle);
            return true;
        }
        return false;
    }

}
