/*
 * Base for every editor state: binds the state core to the editor Context and gives each
 * EditorAction callback a do-nothing default. A subclass then overrides only the touch, draw or
 * transition callbacks it reacts to.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import android.graphics.Canvas;

import com.welvitia.reader.annotations.editor.sm.Context;
import com.welvitia.reader.annotations.editor.sm.EditorAction;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.AbstractState;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;

public abstract class AbstractEditorState extends AbstractState<Context> implements EditorAction {

    public AbstractEditorState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onStateChanged(EditorAction currentState, Object event, EditorAction nextState) {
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

    @Override
    public void onDraw(Canvas canvas) {
    }

    /**
     * Returning false reports that this state does not handle scaling; onRotate below does the
     * same for rotation.
     */
    @Override
    public boolean onScale(float factor) {
        return false;
    }

    @Override
    public boolean onRotate(float angle) {
        return false;
    }

    @Override
    public void onEditDisable() {
    }
}
