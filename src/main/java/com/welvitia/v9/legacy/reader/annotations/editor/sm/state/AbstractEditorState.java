/*
 * No-op base for every editor state. It implements every EditorAction callback as an empty
 * handler, so concrete states override only the pointer, gesture, draw or transition events they
 * need.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import android.graphics.Canvas;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.EditorAction;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.AbstractState;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;

public abstract class AbstractEditorState extends AbstractState<Context>
        implements EditorAction {

    public AbstractEditorState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onStateChanged(EditorAction oldState, Object event, EditorAction newState) {
    }

    @Override
    public void onPointerDown(TouchEvent event) {
    }

    @Override
    public void onPointerMove(TouchEvent event) {
    }

    @Override
    public void onPointerUp(TouchEvent event) {
    }

    /**
     * Returning false reports the scale gesture as unhandled; rotate does the same.
     */
    @Override
    public boolean onScale(float scale) {
        return false;
    }

    @Override
    public boolean onRotate(float rotation) {
        return false;
    }

    @Override
    public void onEditDisable() {
    }

    @Override
    public void onDraw(Canvas canvas) {
    }
}
