/*
 * Handles touches while a shape is selected: dragging moves it, a resize handle starts a resize, a
 * tap switches the selection or opens the text editor, and empty space deselects. Pointer-down
 * decides first, then the click-detecting base class reports clicks and long clicks.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import android.graphics.Matrix;

import com.welvitia.reader.annotations.editor.sm.EditorAction;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.reader.annotations.editor.sm.ResizeType;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Utils;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.shape.TextShape;

public class SelectedShapeState extends AbstractClickDetectorState {

    public SelectedShapeState(com.welvitia.reader.annotations.editor.sm.Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        Shape shapeUnderPoint = context.findShape(event.getPoint());
        Shape shape = context.getActiveShape();
        // Resize handles are checked before hit-testing, so a handle hit wins even when another
        // shape lies under the point. The ResizeType itself is posted as the event.
        if (shape != null) {
            ResizeType resize = ResizeDetector.detect(shape.getFrame(), event.getPoint());
            if (resize != null) {
                postEvent(resize);
                return;
            }
        }

        // Touching empty space deselects and returns to IDLE at once, without waiting for the base
        // class to detect a click.
        if (shapeUnderPoint == null) {
            context.clearActiveShape();
            postEvent(Event.IDLE);
            clearHistory();
        } else {
            super.onPointerDown(event);
        }
    }

    @Override
    protected void onClick(TouchEvent event) {
        Shape shape = context.getActiveShape();
        Shape shapeUnderPoint = context.findShape(event.getPoint());
        // A second tap on the already active text shape opens the text editor. A tap on a
        // different shape makes that shape active and records the event in history.
        if (shapeUnderPoint == shape && shape instanceof TextShape) {
            postEvent(Event.SHOW_TEXT_EDITOR);
        } else if (shapeUnderPoint == null) {
            context.clearActiveShape();
            postEvent(Event.IDLE);
            clearHistory();
        } else {
            context.setActiveShape(shapeUnderPoint);
            addToHistory(event);
        }
    }

    @Override
    protected void onLongClick(TouchEvent event) {
        Shape shape = context.findShape(event.getPoint());
        // The hit shape, possibly null, becomes active; the popup is shown only when a shape was
        // hit.
        context.setActiveShape(shape);
        if (shape != null) context.showPopup();
    }

    @Override
    public void onPointerMove(TouchEvent previous, TouchEvent current) {
        Shape shape = context.getActiveShape();
        if (shape != null) {
            if (!shape.canMove()) return;
            Matrix matrix = new Matrix();
            matrix.reset();
            // Moves the shape by the offset between consecutive events; Utils.difference yields a
            // zero offset if either point is null.
            Point delta = Utils.difference(current.getPoint(), previous.getPoint());
            matrix.setTranslate(delta.x, delta.y);
            shape.transform(matrix);
        }
    }

    @Override
    public void onStateChanged(EditorAction from, Object event, EditorAction to) {
        // Resize, text-editor, rotate and select transitions keep the active shape; any other
        // event clears it.
        if (!(event instanceof ResizeType) && event != Event.SHOW_TEXT_EDITOR
                && event != Event.ROTATE && event != Event.SELECT_SHAPE) {
            context.clearActiveShape();
        }
    }
}
