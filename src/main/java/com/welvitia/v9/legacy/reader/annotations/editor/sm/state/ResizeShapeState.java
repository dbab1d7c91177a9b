/*
 * Drag-to-resize state for the active shape along the axes given by its ResizeType. Each pointer
 * move builds one scale matrix about the pivot that ResizeDetector picks for that handle, and
 * applies it to the shape. When the finger leaves the allowed range, the scale falls back to one
 * that shrinks the frame to MIN_SIZE. When the pointer lifts, the state posts SELECT_SHAPE so the
 * machine goes back to selection.
 */
package com.welvitia.v9.legacy.reader.annotations.editor.sm.state;

import android.graphics.Matrix;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Context;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.Event;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.ResizeType;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.v9.legacy.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.v9.legacy.reader.annotations.geometry.Point;
import com.welvitia.v9.legacy.reader.annotations.geometry.Rect;
import com.welvitia.v9.legacy.reader.annotations.shape.Shape;
import com.welvitia.v9.legacy.reader.annotations.util.ResourcesUtil;

public class ResizeShapeState extends AbstractOneHistoryState {

    /**
     * Smallest width and height a resize may produce, read once from the editor_min_shape_size
     * dimension resource.
     */
    private static final float MIN_SIZE = ResourcesUtil.getDimension(R.dimen.editor_min_shape_size);

    private final ResizeType type;

    public ResizeShapeState(Context context, EventBus bus, ResizeType type) {
        super(context, bus);
        this.type = type;
    }

    @Override
    public void onPointerMove(TouchEvent event, TouchEvent moveEvent) {
        Shape shape = context.getActiveShape();
        if (shape != null && shape.canFreeResize()) {

            Matrix matrix = new Matrix();
            matrix.reset();

            Rect rect = shape.getFrame();

            // Copy of the frame that is scaled below to MIN_SIZE about the pivot, giving the area
            // the finger must stay outside of.
            Rect minRect = new Rect(rect);

            Point pivot = ResizeDetector.getPivotPoint(rect, type);
            // Default scale clamps the shape to the minimum size
            float scaleX = MIN_SIZE / rect.width();
            float scaleY = MIN_SIZE / rect.height();

            matrix.setScale(scaleX, scaleY, pivot.x, pivot.y);
            matrix.mapRect(minRect);

            matrix.reset();

            // The sign of minCorner on each axis shows on which side of the pivot the dragged
            // handle lies.
            Point minCorner = ResizeDetector.getResizePoint(minRect, type).sub(pivot);

            Point down = event.getPoint();
            Point move = moveEvent.getPoint();

            Point v = move.sub(pivot);
            Point y0 = down.sub(pivot);

            if (type.isResizeX()) {
                float sx = Math.signum(minCorner.x);
                // The ratio is used only while both points lie outside the minimum rect and on the
                // handle's side of the pivot. With the pivot at x 0, down at 100 and move at 150,
                // scaleX is 1.5. A move to x -20 fails the sign test, so the MIN_SIZE clamp is
                // used instead.
                if (!minRect.containsX(move) && !minRect.containsX(down) && !(v.x * sx < 0) && !(y0.x * sx < 0)) {
                    scaleX = v.x / y0.x;
                }
            } else {
                // An axis that this handle does not resize keeps its size.
                scaleX = 1;
            }

            if (type.isResizeY()) {
                float sy = Math.signum(minCorner.y);
                if (!minRect.containsY(move) && !minRect.containsY(down) && !(v.y * sy < 0) && !(y0.y * sy < 0)) {
                    scaleY = v.y / y0.y;
                }
            } else {
                scaleY = 1;
            }

            matrix.setScale(scaleX, scaleY, pivot.x, pivot.y);
            shape.transform(matrix);
        }
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        super.onPointerUp(event);
        onPointerUp();
    }

    /**
     * Protected hook called after the base pointer-up handling, so a subclass can post a different
     * event.
     */
    protected void onPointerUp() {
        postEvent(Event.SELECT_SHAPE);
    }
}
