/*
 * Resizes the active shape freely while a pointer drags one of its handles, scaling around a pivot
 * that ResizeDetector derives from the frame and the resize type. Each move sets a per-axis scale
 * from the ratio of the current to the previous pointer offset from the pivot, then applies it to
 * the shape as a matrix. On release the state posts SELECT_SHAPE.
 */
package com.welvitia.reader.annotations.editor.sm.state;

import android.graphics.Matrix;

import com.welvitia.hereaderepubv2.R;
import com.welvitia.reader.annotations.editor.sm.Event;
import com.welvitia.reader.annotations.editor.sm.ResizeDetector;
import com.welvitia.reader.annotations.editor.sm.ResizeType;
import com.welvitia.reader.annotations.editor.sm.TouchEvent;
import com.welvitia.reader.annotations.editor.sm.core.EventBus;
import com.welvitia.reader.annotations.geometry.Point;
import com.welvitia.reader.annotations.geometry.Rect;
import com.welvitia.reader.annotations.shape.Shape;
import com.welvitia.reader.annotations.util.ResourcesUtil;

public class ResizeShapeState extends AbstractOneHistoryState {

    /**
     * Smallest width or height the resize can leave, read once from a dimension resource when the
     * class loads.
     */
    private static final float MIN_SIZE = ResourcesUtil.getDimension(R.dimen.editor_min_shape_size);

    private final ResizeType type;

    public ResizeShapeState(com.welvitia.reader.annotations.editor.sm.Context context, EventBus eventBus, ResizeType type) {
        super(context, eventBus);
        this.type = type;
    }

    @Override
    public void onPointerMove(TouchEvent previous, TouchEvent current) {
        Shape shape = context.getActiveShape();
        if (shape == null) return;
        if (!shape.canFreeResize()) return;

        Matrix m = new Matrix();
        m.reset();
        Rect rect = shape.getFrame();
        Rect frame = new Rect(rect);
        Point pivot = ResizeDetector.getPivotPoint(rect, type);

        // Start with the scales that would shrink the frame to exactly MIN_SIZE. For a 200 wide
        // frame and a MIN_SIZE of 50 this is 0.25, and frame becomes that minimum-size rectangle
        // around the pivot.
        float scaleX = MIN_SIZE / rect.width();
        float scaleY = MIN_SIZE / rect.height();
        m.setScale(scaleX, scaleY, pivot.x, pivot.y);
        m.mapRect(frame);

        m.reset();
        // The handle on the minimum frame gives the direction from the pivot in which dragging
        // enlarges the shape.
        Point handler = ResizeDetector.getResizePoint(frame, type);
        Point vector = handler.sub(pivot);

        Point currentPoint = current.getPoint();
        Point previousPoint = previous.getPoint();

        Point currentPointCentered = currentPoint.sub(pivot);
        Point previousPointCentered = previousPoint.sub(pivot);

        // Outside the allowed area the scale stays the one that clamps the shape to its minimum size
        if (type.isResizeX()) {
            float sign = Math.signum(vector.x);
            // The drag ratio is used only when both points lie beyond the minimum frame and on the
            // handle side of the pivot. For example, offsets of 100 and then 110 give a scale of
            // 1.1.
            if (!frame.containsX(currentPoint) && !frame.containsX(previousPoint) &&
                    !((sign * currentPointCentered.x) < 0) && !((sign * previousPointCentered.x) < 0)) {
                scaleX = currentPointCentered.x / previousPointCentered.x;
            }
        } else scaleX = 1;

        if (type.isResizeY()) {
            float sign = Math.signum(vector.y);
            if (!frame.containsY(currentPoint) && !frame.containsY(previousPoint) &&
                    !((sign * currentPointCentered.y) < 0) && !((sign * previousPointCentered.y) < 0)) {
                scaleY = currentPointCentered.y / previousPointCentered.y;
            }

        } else scaleY = 1;

        m.setScale(scaleX, scaleY, pivot.x, pivot.y);
        shape.transform(m);
    }

    @Override
    public void onPointerUp(TouchEvent event) {
        super.onPointerUp(event);
        onPointerUp();
    }

    protected void onPointerUp() {
        postEvent(Event.SELECT_SHAPE);
    }
}
