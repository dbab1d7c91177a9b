/*
 * Inline text-editing state for the active TextShape. A SHOW_TEXT_EDITOR transition hides the
 * shape's own text and opens the editor over its text frame. Any later pointer down or edit
 * disable writes the editor text back, shows the shape text again and hides the editor. The touch
 * also selects the shape under it or returns to idle.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.EditorAction;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;

public class TextEditorState extends AbstractEditorState {

    public TextEditorState(Context initialContext, EventBus bus) {
        super(initialContext, bus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        // The text is saved before the selection changes, so it goes to the shape that was being
        // edited.
        saveText();

        Shape shape = context.findShape(event.getPoint());
        if (shape != null) {
            context.setActiveShape(shape);
            context.invalidate();
            postEvent(Event.SELECT_SHAPE);
        } else {
            context.clearActiveShape();
            postEvent(Event.IDLE);
        }

        context.hideEditor();

    }

    /**
     * Copies the editor text into the active shape and makes its text visible again; it does
     * nothing when the active shape is not a TextShape.
     */
    private void saveText() {
        Shape activeShape = context.getActiveShape();
        TextShape textShape = null;
        if (activeShape instanceof TextShape) textShape = (TextShape) activeShape;
        if (textShape != null) {
            textShape.setText(context.getText());
            textShape.setTextVisible(true);
        }
    }

    @Override
    public void onStateChanged(EditorAction previousAction, Object event, EditorAction nextAction) {
        if (event == Event.SHOW_TEXT_EDITOR) {
            Shape activeShape = context.getActiveShape();
            TextShape textShape = null;
            if (activeShape instanceof TextShape) textShape = (TextShape) activeShape;

            if (textShape != null) {
                // The shape's own text is hidden while the editor is open, so the two are not
                // drawn on top of each other.
                textShape.setTextVisible(false);
                context.showEditor(textShape.getTextFrame(), textShape.getText());
            }
        }
    }

    @Override
    public void onEditDisable() {
        // Saving here means disabling editing keeps the text already typed.
        super.onEditDisable();
        saveText();
        context.hideEditor();
    }
}
