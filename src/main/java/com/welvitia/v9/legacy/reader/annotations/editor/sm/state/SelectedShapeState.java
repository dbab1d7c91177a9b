/*
 * Main state while a shape is selected, turning touches into resize, move, reselect, text-edit or
 * deselect actions. A pointer down first checks the active shape's resize handles and posts the
 * matching ResizeType. Otherwise it either deselects or hands the touch to the click-detector
 * base, which then calls onClick or onLongClick. Drags move the active shape. onStateChanged keeps
 * the selection only for transitions that go on working on the same shape.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import android.graphics.Matrix;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.EditorAction;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeType;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Utils;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.shape.TextShape;

public class SelectedShapeState extends AbstractClickDetectorState {

    public SelectedShapeState(Context initialContext, EventBus bus) {
        super(initialContext, bus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        Shape activeShape = context.getActiveShape();
        if (activeShape != null) {

            // Handle hits are tested before the shape lookup is used, so grabbing a handle resizes
            // even when another shape lies under the finger.
            ResizeType type = ResizeDetector.detect(activeShape.getFrame(), event.getPoint());
            if (type != null) {
                postEvent(type);
                return;
            }
        }

        if (shape == null) {
            context.clearActiveShape();
            postEvent(Event.IDLE);
            // A touch on empty space drops the selection, returns to idle and clears the undo
            // history.
            clearHistory();
        } else {
            super.onPointerDown(event);
        }
    }

    @Override
    protected void onClick(TouchEvent event) {
        Shape activeShape = context.getActiveShape();
        Shape shape = context.findShape(event.getPoint());
        // A second tap on an already active text shape opens the text editor rather than
        // reselecting it.
        if (shape == activeShape && activeShape instanceof TextShape) {
            postEvent(Event.SHOW_TEXT_EDITOR);
        } else if (shape == null) {
            context.clearActiveShape();
            postEvent(Event.IDLE);
            clearHistory();
        } else {
            // A tap on a different shape moves the selection to it and records the tap in history.
            context.setActiveShape(shape);
            addToHistory(event);
        }
    }

    @Override
    protected void onLongClick(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        // The found shape is made active even when it is null, but the popup is shown only when a
        // shape was hit.
        context.setActiveShape(shape);
        if (shape != null) {
            context.showPopup();
        }
    }

    @Override
    public void onPointerMove(TouchEvent down, TouchEvent move) {
        Shape shape = context.getActiveShape();
        if (shape != null && shape.canMove()) {
            Matrix matrix = new Matrix();
            matrix.reset();

            // The offset is measured from the original down point, not from the previous move.
            Point transform = Utils.difference(move.getPoint(), down.getPoint());
            matrix.setTranslate(transform.x, transform.y);
            shape.transform(matrix);
        }
    }

    @Override
    public void onStateChanged(EditorAction previousAction, Object event, EditorAction nextAction) {
        // Resize, text-editor, rotate and select-shape transitions keep the active shape, and any
        // other event clears it.
        if (!(event instanceof ResizeType)
                && !(event == Event.SHOW_TEXT_EDITOR)
                && !(event == Event.ROTATE)
                && !(event == Event.SELECT_SHAPE)) {
            context.clearActiveShape();
        }
    }
}
