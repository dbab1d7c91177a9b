/*
 * Runs while a text shape's text is edited in a separate editor view. Entering via
 * SHOW_TEXT_EDITOR hides the shape's own text and opens the editor over its text frame. A later
 * touch, or disabling editing, writes the editor's text back into the shape, shows it again and
 * hides the editor.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import com.welvitia.reader.annotations.editor.sm.EditorAction;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.TextShape;

public class TextEditorState extends AbstractEditorState {

    public TextEditorState(com.welvitia.reader.annotations.editor.sm.Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        // The text is committed before the selection changes, because saveText writes into
        // whichever shape is active at that moment.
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

        // The editor is hidden on both branches, after the active shape has been updated.
        context.hideEditor();
    }

    private void saveText() {
        // Does nothing unless the active shape is a TextShape.
        Shape activeShape = context.getActiveShape();
        TextShape shape = null;
        if (activeShape instanceof TextShape) {
            shape = (TextShape) activeShape;
        }
        if (shape != null) {
            shape.setText(context.getText());
            shape.setTextVisible(true);
        }
    }

    @Override
    public void onStateChanged(EditorAction from, Object event, EditorAction to) {
        if (event == Event.SHOW_TEXT_EDITOR) {
            Shape activeShape = context.getActiveShape();
            TextShape shape = null;
            if (activeShape instanceof TextShape) {
                shape = (TextShape) activeShape;
            }
            if (shape != null) {
                shape.setTextVisible(false);
                context.showEditor(shape.getTextFrame(), shape.getText());
            }
        }
    }

    @Override
    public void onEditDisable() {
        super.onEditDisable();
        saveText();
        context.hideEditor();
    }
}
