/*
 * Eraser tool. While the pointer is down, each down and each move probes the context with a circle
 * at the touch point and removes the shape it finds. An eraser cursor is drawn at that point until
 * release.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import android.graphics.Canvas;

import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.Circle;
import com.welvitia.v9.legacy.reader.annotations.shape.EraseToolShape;
import com.welvitia.v9.legacy.reader.annotations.shape.RecordingShape;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;

public class EraseToolState extends AbstractEditorState {

    /**
     * Reused probe circle; only its center moves with each event.
     */
    private final Circle circle = new Circle();

    private final EraseToolShape drawable = new EraseToolShape();

    private boolean enabled;

    public EraseToolState(Context context, EventBus eventBus) {
        super(context, eventBus);
    }

    @Override
    public void onPointerDown(TouchEvent event) {
        setEnabled(true);
        erase(event);
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        setEnabled(false);
        // The redraw removes the cursor now that enabled is false.
        context.invalidate();
    }

    @Override
    public void onPointerMove(TouchEvent event) {
        erase(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (enabled) {
            drawable.draw(canvas);
        }
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private void erase(TouchEvent event) {
        circle.setCenter(event.getPoint());

        // At most one shape is removed per event, even if several overlap the circle.
        Shape shape = context.findShape(circle);
        if (shape != null) {
            context.removeShape(shape);
            // A recording shape also has its attached recording removed when one is present.
            if (shape instanceof RecordingShape) {
                RecordingShape recordingShape = (RecordingShape) shape;
                if (recordingShape.getRecording() != null)
                    recordingShape.getRecording().remove();
            }
        }

        // The cursor follows the touch whether or not anything was erased.
        drawable.setCenter(event.getPoint());
    }
}
