/*
 * Base for touch state machines whose states are EditorAction objects. The machine is an
 * EditorAction itself and hands every pointer, gesture, draw and disable call to the current state
 * in the inherited state field.
 */
package com.welvitia.reader.annotations.editor.sm;

import android.graphics.Canvas;

import com.welvitia.reader.annotations.editor.sm.core.AbstractStateMachine;

public abstract class AbstractTouchStateMachine extends AbstractStateMachine<EditorAction>
        implements EditorAction {

    /**
     * Tells the state being left first, then the state being entered, with the same three
     * arguments. A null on either side is skipped.
     */
    @Override
    public void onStateChanged(EditorAction oldState, Object action, EditorAction newState) {
        if (oldState != null) {
            oldState.onStateChanged(oldState, action, newState);
        }
        if (newState != null) {
            newState.onStateChanged(oldState, action, newState);
        }
    }

    public void onPointerDown(TouchEvent event) {
        state.onPointerDown(event);
    }

    public void onPointerUp(TouchEvent event) {
        state.onPointerUp(event);
    }

    public void onPointerMove(TouchEvent event) {
        state.onPointerMove(event);
    }

    /**
     * The state's own result is returned, so the current state decides whether it handled the
     * gesture.
     */
    public boolean onScale(float delta) {
        return state.onScale(delta);
    }

    public boolean onRotate(float angle) {
        return state.onRotate(angle);
    }

    public void onDraw(Canvas canvas) {
        state.onDraw(canvas);
    }

    public void onEditDisable() {
        state.onEditDisable();
    }
}
