/*
 * Callbacks that each editor state and each state machine implement: the transition notice,
 * pointer down, move and up, scale and rotate gestures that report whether they were handled,
 * drawing, and edit disable.
 */
package com.welvitia.reader.annotations.editor.sm;

import android.graphics.Canvas;

public interface EditorAction {

    void onStateChanged(EditorAction oldState, Object action, EditorAction newState);

    void onPointerDown(TouchEvent event);

    void onPointerMove(TouchEvent event);

    void onPointerUp(TouchEvent event);

    boolean onScale(float delta);

    boolean onRotate(float angle);

    void onDraw(Canvas canvas);

    void onEditDisable();
}
