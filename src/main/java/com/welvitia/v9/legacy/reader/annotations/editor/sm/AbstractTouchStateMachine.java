/*
 * Routes every touch, gesture, draw and edit-disable call to the current state held by the
 * inherited state machine, and tells both the outgoing and the incoming state about each
 * transition. A state must be set before any event arrives; the constructors in this package call
 * setState at their end.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import android.graphics.Canvas;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.AbstractStateMachine;

/**
 * Gestion du state machine. Délègue les évènements à l'état actuel.
 */
public abstract class AbstractTouchStateMachine extends AbstractStateMachine<EditorAction> implements EditorAction {

    @Override
    public void onStateChanged(EditorAction previousState, Object event, EditorAction newState) {

        // The null checks cover a transition with no previous or no next state; if both are the
        // same object, it hears the change twice.
        if (previousState != null) {
            previousState.onStateChanged(previousState, event, newState);
        }

        if (newState != null) {
            newState.onStateChanged(previousState, event, newState);
        }
    }

    @Override
    public void onPointerDown(TouchEvent point) {
        state.onPointerDown(point);
    }

    @Override
    public void onPointerUp(TouchEvent point) {
        state.onPointerUp(point);
    }

    @Override
    public void onPointerMove(TouchEvent point) {
        state.onPointerMove(point);
    }

    @Override
    public boolean onScale(float delta) {
        return state.onScale(delta);
    }

    @Override
    public boolean onRotate(float delta) {
        return state.onRotate(delta);
    }

    @Override
    public void onDraw(Canvas canvas) {
        state.onDraw(canvas);
    }

    @Override
    public void onEditDisable() {
        state.onEditDisable();
    }
}
