/*
 * Callbacks every editor state and state machine implements: pointer events, scale and rotate
 * gestures returning a boolean, drawing, transition notice and disabling edit.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm;

import android.graphics.Canvas;

/**
 * Interface similaire à OnGestureListener
 */
public interface EditorAction {
    void onPointerDown(TouchEvent point);

    void onPointerUp(TouchEvent point);

    void onPointerMove(TouchEvent point);

    boolean onScale(float scaleFactor);

    boolean onRotate(float angle);

    void onDraw(Canvas canvas);

    void onStateChanged(EditorAction previousState, Object trigger, EditorAction newState);

    void onEditDisable();
}
